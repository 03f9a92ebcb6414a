/*
 * Stand-in of the Norvora web client (the host): the context of one page's
 * rendering. It finds the renderer of a component, registers form items and
 * collects the scripts that the renderers include.
 */
package norvora.util.client.view;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import norvora.util.client.ClientException;
import norvora.util.client.domain.ClientDomain;
import norvora.util.client.domain.render.DomainRenderer;
import norvora.util.client.model.Component;
import norvora.util.client.model.Field;
import norvora.util.client.model.FormItem;
import norvora.util.common.domain.DomainException;
import norvora.util.common.path.DataAccessException;
import norvora.util.common.path.DataAccessor;
import norvora.util.common.path.Path;
import norvora.util.common.plugin.PlugInException;
import norvora.util.common.plugin.PlugInRegistry;

import org.w3c.dom.DocumentFragment;

/**
 * Renders components and keeps what the page needs besides its markup.
 */
public class RendererContext {

  private final DataAccessor dataAccessor;

  private final String pageID;

  private final Set<String> scripts = new LinkedHashSet<String>();

  private final Set<String> scriptURIs = new LinkedHashSet<String>();

  private final Set<String> modules = new LinkedHashSet<String>();

  private final List<FormItem> formItems = new ArrayList<FormItem>();

  private final Map<Path, String> postedValues = new HashMap<Path, String>();

  public RendererContext(DataAccessor dataAccessor, String pageID) {
    this.dataAccessor = dataAccessor;
    this.pageID = pageID;
  }

  public DataAccessor getDataAccessor() {
    return dataAccessor;
  }

  public String getPageID() {
    return pageID;
  }

  /**
   * @throws DomainException
   *           for an unknown name, "" included.
   */
  public ClientDomain getDomain(String name) throws DomainException {
    return PlugInRegistry.getInstance().getDomain(name);
  }

  public Style getStyle(String name) throws PlugInException {
    return PlugInRegistry.getInstance().getStyle(name);
  }

  /**
   * Renders a component into the fragment: a field with a domain by the
   * domain's edit-renderer when it has a target path, else by its
   * view-renderer; any other component by its style's renderer.
   */
  public void render(Component component, DocumentFragment fragment,
    RendererContract contract)
    throws ClientException, DataAccessException, PlugInException {
    if (component instanceof Field && ((Field) component).getDomain() != null) {
      Path target = ((Field) component).getBinding().getTargetPath();
      String plugIn = target != null && !target.isEmpty() ? "edit-renderer"
        : "view-renderer";
      ((DomainRenderer) ((Field) component).getDomain().getPlugIn(plugIn))
        .render(component, fragment, this, contract);
    } else if (component.getStyle() != null) {
      component.getStyle().getRenderer().render(component, fragment, this,
        contract);
    } else {
      throw new ClientException(-132000, "no domain or style", null);
    }
  }

  /**
   * Registers a form item at the field's target path extended by extraPath.
   *
   * @return the HTML ID and name under which the value is posted.
   */
  public String addFormItem(Field field, String label, String extraPath)
    throws ClientException {
    String id = "__o3fwp." + (formItems.size() + 1);
    ClientDomain domain = field.getDomain();
    formItems.add(new FormItem(id, itemPath(field, extraPath), label,
      domain == null ? null : domain.getName(), Boolean.parseBoolean(
        field.getParameters().getWithDefault("MANDATORY"))));
    return id;
  }

  /**
   * @return the value posted for the field's target path extended by
   *         extraPath; when nothing was posted, the field's value if
   *         useSourceValue, else null.
   */
  public String getFormItemInitialValue(Field field, boolean useSourceValue,
    String extraPath) throws ClientException, DataAccessException {
    String posted = postedValues.get(itemPath(field, extraPath));
    if (posted != null || !useSourceValue) {
      return posted;
    }
    Path source = field.getBinding().getSourcePath();
    return source == null ? "" : dataAccessor.get(source);
  }

  private static Path itemPath(Field field, String extraPath) {
    Path target = field.getBinding().getTargetPath();
    return extraPath == null ? target : target.extendPath(extraPath);
  }

  /**
   * Records the value that the user posted for a form item's path.
   */
  public void setPostedValue(Path path, String value) {
    postedValues.put(path, value);
  }

  /**
   * Includes inline scripts, each once, in call order.
   */
  public void includeScripts(String type, String[] bodies) {
    for (String body : bodies) {
      scripts.add(body);
    }
  }

  /**
   * Includes external scripts, each once, in call order.
   */
  public void includeScriptURIs(String type, String[] uris) {
    for (String uri : uris) {
      scriptURIs.add(uri);
    }
  }

  public void includeScriptURIs(String type, String uri) {
    scriptURIs.add(uri);
  }

  /**
   * Requires client modules, each once, in call order.
   */
  public void includeScriptsFor(String[] requiredModules) {
    for (String module : requiredModules) {
      modules.add(module);
    }
  }

  public Set<String> getScripts() {
    return scripts;
  }

  public Set<String> getScriptURIs() {
    return scriptURIs;
  }

  public Set<String> getModules() {
    return modules;
  }

  public List<FormItem> getFormItems() {
    return formItems;
  }
}
