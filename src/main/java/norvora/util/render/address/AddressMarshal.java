package norvora.util.render.address;

import norvora.omega3.config.appconfig.NorvoraConfig;
import norvora.omega3.taglib.formwidget.NorvoraAddress;
import norvora.util.client.domain.marshal.AbstractDomainMarshal;
import norvora.util.client.domain.marshal.MarshalException;
import norvora.util.client.domain.util.DomainUtils;
import norvora.util.client.model.FormItem;
import norvora.util.common.JDEException;
import norvora.util.common.path.Path;
import norvora.util.common.path.Step;

import java.util.Iterator;
import java.util.Map;

/**
 * Marshal for addresses.
 * <p>
 * Assembles the header and element form items into an address object and
 * reads the format name, header and elements back out of it.
 * 
 */
public class AddressMarshal extends AbstractDomainMarshal {

  /**
   * key for address format within address object.
   */
  private static final String PARAM_FORMAT = "format";

  /**
   * key for address header within address object.
   */
  private static final String PARAM_HEADER = "header";

  /**
   * key for address element within address object.
   */
  private static final String PARAM_ELEMENT = "element";

  /**
   * {@inheritDoc}
   */
  @Override
  public Object preResolve(String data) {
    
    // If no data was supplied then create an address in the locale's format
    if(data == null || data.equals("")){
      return new NorvoraAddress(NorvoraConfig.getInstance().getAddressConfig()
          .getAddressFormat(this.getLocale()));
    } else {
      return new NorvoraAddress(data);
    }
    
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String assemble(final Map<Path, FormItem> data) throws MarshalException {

    NorvoraAddress address = new NorvoraAddress();
    JDEException headEx = null;

    Iterator<Path> iterator = data.keySet().iterator();
    Path formPath;
    FormItem formItem;
    String sectionName;
    String value;
    while (iterator.hasNext()) {
      formPath = iterator.next();
      formItem = data.get(formPath);
      value = formItem.getValue();
      sectionName = formPath.getStep(0).getSelector();
      if (sectionName.equals(PARAM_HEADER)) { //$NON-NLS-1$
        address.setAddressHeader(value);
      } else {
        try {
          validateAddressElement(value, formItem);
          String elementName = String.valueOf(formPath.getStep(0) //$NON-NLS-1$
              .getPredicate(0));
          address.setAddressElement(elementName, value);
        } catch (JDEException jde) {
          if (headEx == null) {
            headEx = jde;
          } else {
            headEx = headEx.addException(jde);
          }
        }
      }
    }
    if (headEx != null) {
      headEx = headEx.addException(new MarshalException(-134000));
      throw (MarshalException) headEx;
    }
    return address.toString();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String get(final Object data, final Path path)
    throws MarshalException {

    Step step = path.getStep(0);
    String stepString = step.toString();
    
    if(stepString.equals(PARAM_FORMAT)){
      return ((NorvoraAddress) data).getAddressFormatName();
    }

    if(stepString.equals(PARAM_HEADER)){
      return ((NorvoraAddress) data).getAddressHeader();
    }
    
    if (step.getSelector().equals(PARAM_ELEMENT)) {

      String predicate  = String.valueOf(step.getPredicate(0));
      if (predicate == null || predicate.length() == 0) {
        throw new MarshalException(-121613,
            new String[] {this.getClass().getName(), String.valueOf(path)});

      }
      return ((NorvoraAddress) data).getAddressElement(predicate);

    } else {
      throw new MarshalException(-121613, new String[] {
        this.getClass().getName(), String.valueOf(path)});
    }
  }

  /**
   * Parses and validates an address element value against the form item's
   * domain.
   * 
   * @param value
   *          the <code>String</code> value
   * @param formItem
   *          the form item the value belongs to
   * @throws JDEException
   *           exception when the parsing or validation fails
   */
  private void validateAddressElement(String value, FormItem formItem)
      throws JDEException {

    try {
      // catch and re-throw the validation or parsing exception to set the
      // field's label as the single argument, instead of the field's
      // domain name
      DomainUtils.parseAndValidate(value, formItem.getDomainName(),
          formItem.isMandatory());
    } catch (JDEException e) {
      e.getMessageObject().setZeroArgument(formItem.getLabel());
      throw e;
    }
  }
}
