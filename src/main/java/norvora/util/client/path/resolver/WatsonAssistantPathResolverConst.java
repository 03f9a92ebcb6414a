package norvora.util.client.path.resolver;

/**
 * Constants used by the Watson Assistant path resolver.
 */
public class WatsonAssistantPathResolverConst {

  // Prevent instantiation
  private WatsonAssistantPathResolverConst() {

  }

  /** TH used to obtain watson assistant details from norvora server. */
  public static final String kReadWatsonAssistantDetailsTH = "norvora.interfaces.WatsonAssistantPkg.WatsonAssistant_readWatsonAssistantDetails_TH";

  /** Key used for the issuer parameter to .TH. */
  public static final String kIssuerParam = "key$issuer";

  /** Key used for the expiry time parameter to .TH. */
  public static final String kSessionExpiryParam = "key$sessionExpiry";

  /** Key used for identity token in the JSON response. */
  public static final String kIdentityToken = "identityToken";

  /** Key used for integrationID in the JSON response. */
  public static final String kIntegrationID = "integrationID";

  /** Key used for region in the JSON response. */
  public static final String kRegion = "region";

  /** Key used for serviceInstanceID in the JSON response. */
  public static final String kServiceInstanceID = "serviceInstanceID";

  /** Key used for watsonAssistantEnabled in the JSON response. */
  public static final String kWatsonAssistantEnabled = "watsonAssistantEnabled";

  /** Key used for acceptedApplicationCodes in the JSON response. */
  public static final String kAcceptedApplicationCodes = "acceptedApplicationCodes";

  /** Key used to obtain identity token value from .TH response. */
  public static final String kIdentityTokenXMLResponseField = "result$identityToken";

  /** Key used to obtain integration ID value from .TH response. */
  public static final String kIntegrationIDXMLResponseField = "result$integrationID";

  /** Key used to obtain region value from .TH response. */
  public static final String kRegionXMLResponseField = "result$region";

  /** Key used to obtain service instance ID value from .TH response. */
  public static final String kServiceInstanceIDXMLResponseField = "result$serviceInstanceID";

  /** Key used to obtain Watson Assistant enabled value from .TH response. */
  public static final String kWatsonAssistantEnabledXMLResponseField = "result$watsonAssistantEnabled";

  /** Key used to obtain Accepted Application Codes value from .TH response. */
  public static final String kAcceptedApplicationCodesXMLResponseField = "result$acceptedApplicationCodes";

}
