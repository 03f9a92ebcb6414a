/*
 * Stand-in of the Norvora web client (the host): the XML marshal whose
 * elements name the domain of their own text in an attribute.
 */
package norvora.util.client.domain.marshal;

import norvora.util.client.domain.util.DomainUtils;
import norvora.util.common.JDEException;
import norvora.util.common.path.Path;

import org.w3c.dom.Element;

/**
 * An XML marshal that converts an element's text through the domain named
 * by the element's domain attribute (property adc-domain-attribute, by
 * default "domain").
 */
public class SimpleXPathADCMarshal extends SimpleXPathMarshal {

  @Override
  protected Object convertData(Path path, Object context, Object nodeOrValue,
    boolean format) throws MarshalException {
    Object value = super.convertData(path, context, nodeOrValue, format);
    String attribute = getProperty("adc-domain-attribute");
    if (attribute == null || attribute.length() == 0) {
      attribute = "domain";
    }
    if (nodeOrValue instanceof Element
      && ((Element) nodeOrValue).hasAttribute(attribute)) {
      String domainName = ((Element) nodeOrValue).getAttribute(attribute);
      try {
        value = DomainUtils.parseAndValidateGeneric((String) value, domainName);
        if (format) {
          value = DomainUtils.format(value, domainName);
        }
      } catch (JDEException e) {
        throw new MarshalException(-121751, e,
          new String[] {String.valueOf(path), getClass().getName()});
      }
    }
    return value;
  }
}
