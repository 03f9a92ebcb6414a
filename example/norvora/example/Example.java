/*
 * Drives one page file through the client: run parses it and walks the page element's child
 * elements in document order, and each tag either loads data into the single DataAccessor and
 * RendererContext or acts on them and appends a section headed "== ..." to the output. Because of
 * that order, any data, posted value or mount that a render, resolve or submit needs must come
 * earlier in the file. A JDEException from a render, resolve or submit is printed as an "error:"
 * line and the walk goes on, while any other exception and any unknown tag end the run. What the
 * context collected on the way is printed last.
 */
package norvora.example;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import norvora.interfaces.ServerData;
import norvora.omega3.user.UserPreferences;
import norvora.util.client.domain.marshal.AbstractDomainMarshal;
import norvora.util.client.model.ComponentBuilderFactory;
import norvora.util.client.model.FieldBuilder;
import norvora.util.client.model.FormItem;
import norvora.util.client.path.resolver.ApplicationPathResolver;
import norvora.util.client.path.util.ClientPaths;
import norvora.util.client.view.RendererContext;
import norvora.util.client.view.RendererContract;
import norvora.util.common.JDEException;
import norvora.util.common.path.DataAccessException;
import norvora.util.common.path.DataAccessor;
import norvora.util.common.path.DefaultPath;
import norvora.util.common.path.Path;
import norvora.util.common.util.CodeTable;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Plays the part of the Norvora web client: reads a page file, hands its
 * data to the client's stand-in, renders each field of the page through the
 * plug-ins and prints the HTML, resolves application paths through mounted
 * resolvers and hands submitted form items to a domain's marshal, then prints
 * the scripts and form items that the plug-ins registered. The README gives
 * the page file's format.
 */
public final class Example {

  /**
   * Only static members; never instantiated.
   */
  private Example() {
  }

  /**
   * args[0] names the page file; the stream is closed once run has read it, and run's output is
   * printed as is, with no newline added.
   */
  public static void main(String[] args) throws Exception {
    try (InputStream in = new FileInputStream(args[0])) {
      System.out.print(run(in));
    }
  }

  /**
   * @return what the page's plug-ins produce, as the program prints it.
   */
  public static String run(InputStream pageFile) throws Exception {
    // The document element is taken as the page whatever its tag name; only its id and locale
    // attributes are read.
    Element page = DocumentBuilderFactory.newInstance().newDocumentBuilder()
      .parse(pageFile).getDocumentElement();
    // The locale attribute is written like en_US, but forLanguageTag expects hyphens, so en_US is
    // turned into the tag en-US first.
    DataAccessor data = new DataAccessor(
      Locale.forLanguageTag(page.getAttribute("locale").replace('_', '-')));
    // The context wraps the same accessor that the data items fill, so each render and submit sees
    // every item loaded before it.
    RendererContext context = new RendererContext(data, page.getAttribute("id"));
    StringBuilder out = new StringBuilder();
    // One empty document owns every fragment; each render gets a new fragment, so its printed HTML
    // holds only that field.
    Document html = DocumentBuilderFactory.newInstance().newDocumentBuilder()
      .newDocument();
    // Keyed by the mount name, which is the first step of a resolved path; a second mount of the
    // same name replaces the first.
    Map<String, ApplicationPathResolver> mounts =
      new HashMap<String, ApplicationPathResolver>();
    // ServerData is static, so it is emptied here to keep server data from an earlier run in the
    // same JVM out of this one.
    ServerData.clear();
    // Only element children count; text and comments between items are skipped.
    for (Element item : children(page)) {
      String name = item.getAttribute("name");
      switch (item.getTagName()) {
        case "property":
          // The domain is null when the attribute is absent; the value is the item's first child
          // element as XML, else its text.
          data.addProperty(item.getAttribute("path"),
            attribute(item, "domain"), value(item));
          break;
        case "request-parameter":
          data.setParameter(name, item.getTextContent());
          break;
        case "request-info":
          data.setRequestInfo(name, item.getTextContent());
          break;
        case "attribute":
          // Stored under the scoped-attribute path extended by the item's scope and then its name.
          data.set(ClientPaths.SCOPED_ATTRIBUTE_PATH.extendPath(
            item.getAttribute("scope"), name), item.getTextContent());
          break;
        case "preferences":
          // Each child element adds one named preference; the whole object is then stored as one
          // session attribute under __o3uprefs.
          UserPreferences preferences = new UserPreferences();
          preferences.setTimeFormat(item.getAttribute("time-format"));
          preferences.setTimeSeparator(item.getAttribute("time-separator"));
          for (Element preference : children(item)) {
            preferences.setUserPreference(preference.getAttribute("name"),
              preference.getTextContent());
          }
          data.set(ClientPaths.SCOPED_ATTRIBUTE_PATH.extendPath("session",
            "__o3uprefs"), preferences);
          break;
        case "code-table":
          // Each child's value attribute is paired with its text, in document order.
          CodeTable table = new CodeTable(name, item.getAttribute("default"));
          for (Element code : children(item)) {
            table.add(code.getAttribute("value"), code.getTextContent());
          }
          data.addCodeTable(table);
          break;
        case "application-property":
          data.setApplicationProperty(name, item.getTextContent());
          break;
        case "posted":
          // Posted values are held by the context, which renderers can ask for a field's initial
          // value; AddressTest relies on this to show a posted city in place of the stored one.
          context.setPostedValue(new DefaultPath(item.getAttribute("path")),
            item.getTextContent());
          break;
        case "render":
          // Style and domain are appended with no space between them, so a render with domain
          // ADDRESS, source p/us and no style gives "== render ADDRESS p/us".
          out.append("== render ").append(item.getAttribute("style"))
            .append(item.getAttribute("domain")).append(' ')
            .append(item.getAttribute("source")).append('\n');
          try {
            DocumentFragment fragment = html.createDocumentFragment();
            // A fresh RendererContract per render; the builder applies the item's attributes and
            // parameters before the component is rendered into the fragment.
            context.render(field(context, item).getComponent(), fragment,
              new RendererContract());
            // The html method prints empty elements such as input without a closing slash.
            out.append(serialise(fragment, "html")).append('\n');
          } catch (JDEException e) {
            out.append("error: ").append(e.getMessage()).append('\n');
          }
          break;
        case "server-data":
          ServerData.put(name, value(item));
          break;
        case "mount":
          // The class needs an accessible no-argument constructor and must implement
          // ApplicationPathResolver; otherwise the reflective call or the cast throws an exception
          // that is not caught and ends the run.
          mounts.put(name, (ApplicationPathResolver) Class.forName(
            item.getAttribute("class")).getDeclaredConstructor().newInstance());
          break;
        case "resolve":
          Path path = new DefaultPath(item.getAttribute("path"));
          // The path's own string form is printed, e.g. the attribute w prints as /w.
          out.append("== resolve ").append(path).append('\n');
          try {
            // The mount name is the first step's string form: a/ping[7][2000] looks up the
            // resolver mounted as a.
            ApplicationPathResolver resolver =
              mounts.get(path.getStep(0).toString());
            // An unknown mount name fails here, and so does a path with too few steps after the
            // mount name: the path w has size 1, leaving 0 steps, so a resolver needing at least
            // one step is never asked and the exception carries the path.
            if (resolver == null
              || path.size() - 1 < resolver.getMinimumPathSize()) {
              throw new DataAccessException(-121613,
                new String[] { path.toString() });
            }
            // The resolver sees the path without its mount step, e.g. ping[7][2000].
            out.append(resolver.get(path.pathFrom(1))).append('\n');
          } catch (JDEException e) {
            out.append("error: ").append(e.getMessage()).append('\n');
          }
          break;
        case "submit":
          out.append("== submit ").append(item.getAttribute("domain"))
            .append(' ').append(item.getAttribute("target")).append('\n');
          try {
            // On success the target property has already been replaced by the printed value.
            out.append(submit(context, item)).append('\n');
          } catch (JDEException e) {
            out.append("error: ").append(e.getMessage()).append('\n');
            // A failed submit may carry earlier exceptions, such as one per rejected form item;
            // each is printed on its own line after the main message.
            for (JDEException earlier : e.getExceptions()) {
              out.append("error: ").append(earlier.getMessage()).append('\n');
            }
          }
          break;
        default:
          // The run ends here; nothing printed so far is returned.
          throw new IllegalArgumentException(item.getTagName());
      }
    }
    // These four sections are printed even when empty, each in the order the context returns its
    // entries.
    out.append("== script uris\n");
    context.getScriptURIs().forEach(uri -> out.append(uri).append('\n'));
    out.append("== scripts\n");
    context.getScripts().forEach(script -> out.append(script).append('\n'));
    out.append("== modules\n");
    context.getModules().forEach(module -> out.append(module).append('\n'));
    out.append("== form items\n");
    for (FormItem formItem : context.getFormItems()) {
      out.append(formItem).append('\n');
    }
    return out.toString();
  }

  /**
   * Hands the submitted form items, by their path below the target, to the
   * marshal of the domain; the value it assembles replaces the property at
   * the target.
   *
   * @return the assembled value.
   */
  private static String submit(RendererContext context, Element submit)
    throws Exception {
    // Item paths are relative to the target; each form item gets the full path, e.g. target p/ca
    // and item element[CITY] give p/ca/element[CITY].
    Path target = new DefaultPath(submit.getAttribute("target"));
    // Insertion order keeps the items as written for the marshal; a repeated path replaces the
    // earlier item but keeps its place.
    Map<Path, FormItem> items = new LinkedHashMap<Path, FormItem>();
    // Ids count from 1 within this submit, apart from the ids the context hands out to rendered
    // fields.
    int id = 0;
    for (Element item : children(submit)) {
      Path path = new DefaultPath(item.getAttribute("path"));
      FormItem formItem = new FormItem("__o3fwp." + ++id,
        target.extendPath(path), item.getAttribute("label"),
        attribute(item, "domain"),
        Boolean.parseBoolean(item.getAttribute("mandatory")));
      // An absent value attribute gives an empty value.
      formItem.setValue(item.getAttribute("value"));
      items.put(path, formItem);
    }
    // The domain's marshal plug-in must be an AbstractDomainMarshal or the cast fails; if assemble
    // throws, the target is left unchanged because the set below is never reached.
    String value = ((AbstractDomainMarshal) context.getDomain(
      submit.getAttribute("domain")).getPlugIn("marshal")).assemble(items);
    context.getDataAccessor().set(target, value);
    return value;
  }

  /**
   * Domain, style, target and options are set only when their attributes exist, while the source
   * is always set, empty if absent; the id is null when absent and each child element becomes a
   * parameter named by its name attribute.
   */
  private static FieldBuilder field(RendererContext context, Element item)
    throws Exception {
    FieldBuilder builder = ComponentBuilderFactory.createFieldBuilder();
    if (item.hasAttribute("domain")) {
      builder.setDomain(context.getDomain(item.getAttribute("domain")));
    }
    if (item.hasAttribute("style")) {
      builder.setStyle(context.getStyle(item.getAttribute("style")));
    }
    builder.setSourcePath(item.getAttribute("source"));
    if (item.hasAttribute("target")) {
      builder.setTargetPath(item.getAttribute("target"));
    }
    if (item.hasAttribute("options")) {
      builder.setOptionsPath(new DefaultPath(item.getAttribute("options")));
    }
    builder.setID(attribute(item, "id"));
    for (Element parameter : children(item)) {
      builder.setParameter(parameter.getAttribute("name"),
        parameter.getTextContent());
    }
    return builder;
  }

  /**
   * @return a property's value: its XML child serialised, else its text.
   */
  private static String value(Element property) throws Exception {
    // Returns on the first child element, so only that one is serialised; further children and
    // surrounding text are ignored.
    for (Element child : children(property)) {
      return serialise(child, "xml");
    }
    // With no child element the text is used, which is empty for an empty element.
    return property.getTextContent();
  }

  /**
   * getAttribute gives an empty string for an absent attribute; this returns null instead, so
   * absent and empty stay apart.
   */
  private static String attribute(Element element, String name) {
    return element.hasAttribute(name) ? element.getAttribute(name) : null;
  }

  /**
   * Direct children only, copied into a list; nodes of other kinds are dropped.
   */
  private static Iterable<Element> children(Element parent) {
    List<Element> elements = new ArrayList<Element>();
    NodeList nodes = parent.getChildNodes();
    for (int i = 0; i < nodes.getLength(); i++) {
      if (nodes.item(i) instanceof Element) {
        elements.add((Element) nodes.item(i));
      }
    }
    return elements;
  }

  /**
   * Writes a node as markup of the method ("xml" or "html"), honouring
   * disable-output-escaping.
   */
  private static String serialise(Node node, String method) throws Exception {
    // A new identity transformer per call; with no XML declaration and no indentation a fragment
    // prints on one line, and with the html method a no-break space and the euro sign come out as
    // &nbsp;&euro;, as CurrencySymbolTest expects.
    Transformer transformer = TransformerFactory.newInstance().newTransformer();
    transformer.setOutputProperty(OutputKeys.METHOD, method);
    transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
    transformer.setOutputProperty(OutputKeys.INDENT, "no");
    StringWriter markup = new StringWriter();
    transformer.transform(new DOMSource(node), new StreamResult(markup));
    return markup.toString();
  }
}
