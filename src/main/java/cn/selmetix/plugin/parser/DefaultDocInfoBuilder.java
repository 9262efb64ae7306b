/*
 * Fills in the descriptive parts of folders and APIs. Most values are delegated to the framework
 * feature; only the API name rule lives here. The protected getters are the points a subclass can
 * override. A folder's items list starts empty for the parser to fill.
 */
package cn.selmetix.plugin.parser;

import cn.selmetix.plugin.core.FrameworkFeature;
import cn.selmetix.plugin.core.ProjectContext;
import cn.selmetix.plugin.model.ApiInfo;
import cn.selmetix.plugin.model.DescriptionExample;

import com.thoughtworks.qdox.model.JavaClass;
import com.thoughtworks.qdox.model.JavaMethod;
import com.thoughtworks.qdox.model.JavaParameter;

import java.util.ArrayList;

/**
 * Names and descriptions from the javadoc, as the framework feature reads them.
 */
public class DefaultDocInfoBuilder implements DocInfoBuilder {
    protected final ProjectContext context;
    protected final FrameworkFeature feature;

    public DefaultDocInfoBuilder(ProjectContext context) {
        this.context = context;
        this.feature = context.getFrameworkFeature();
    }

    @Override
    public ApiInfo buildFolder(JavaClass javaClass) {
        final ApiInfo folder = new ApiInfo();
        folder.setName(getFolderName(javaClass));
        // The category order is looked up by folder name, so the name must be set first.
        folder.setOrderIndex(context.getPluginConfig().getCategoryOrder().get(folder.getName()));
        folder.setItems(new ArrayList<>());
        return folder;
    }

    @Override
    public ApiInfo buildApi(JavaMethod method) {
        final ApiInfo api = new ApiInfo();
        api.setName(getApiName(method));
        api.setDescription(getDescription(method));
        api.setAuthor(feature.getAuthor(method));
        api.setVersion(feature.getVersion(method));
        api.setDeprecated(feature.getDeprecated(method));
        return api;
    }

    protected String getFolderName(JavaClass javaClass) {
        return feature.getFolderName(javaClass);
    }

    /**
     * The first line of the method comment, else the method name.
     */
    protected String getApiName(JavaMethod method) {
        // Example: the comment "Create user.\nSends a mail." gives "Create user."; a null or blank
        // comment gives the method name.
        String comment = method.getComment();
        if (comment == null || comment.trim().isEmpty()) {
            return method.getName();
        }
        // The pattern splits on both \n and \r\n, so Windows line endings leave no trailing \r in
        // the name.
        return comment.trim().split("\\r?\\n")[0].trim();
    }

    protected String getDescription(JavaMethod method) {
        return feature.getDescription(method);
    }

    @Override
    public DescriptionExample getDescriptionExample(JavaParameter parameter, JavaMethod method) {
        return feature.getDescriptionExample(parameter, method);
    }

    @Override
    public Integer getRequired(JavaParameter parameter) {
        return feature.getRequired(parameter);
    }
}
