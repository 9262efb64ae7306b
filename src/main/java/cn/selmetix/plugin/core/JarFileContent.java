/*
 * Holds a jar file, the name of an entry inside it, and that entry's text; the constructor sets
 * all three fields, and the getters only read them.
 */
package cn.selmetix.plugin.core;

import java.io.File;

/**
 * jar包中的文件内容
 */
public class JarFileContent {

    // 文件所在的jar包
    private File jarFile;

    // 文件名
    private String fileName;

    // 文件作为字符串的内容
    private String content;

    public JarFileContent(File jarFile, String fileName, String content) {
        this.jarFile = jarFile;
        this.fileName = fileName;
        this.content = content;
    }

    public File getJarFile() {
        return jarFile;
    }

    public String getFileName() {
        return fileName;
    }

    public String getContent() {
        return content;
    }
}
