package cn.selmetix.plugin.core;

import lombok.AllArgsConstructor;
import lombok.Data;

import java.io.File;

/**
 * A yml config file and its text.
 */
@Data
@AllArgsConstructor
public class YmlFile {
    private File file;
    private String content;
}
