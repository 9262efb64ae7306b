package cn.selmetix.plugin.model;

import lombok.Data;

import java.util.List;

/**
 * The document pushed to the doc server.
 */
@Data
public class TornaDoc {
    private List<ApiInfo> apis;
    private String author;
    private List<Object> debugEnvs;
    private List<Object> commonErrorCodes;
}
