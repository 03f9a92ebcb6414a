package norvora.util.client.path.resolver;

/**
 * Constants used by the advice path resolver.
 */
public final class AdvicePathResolverConst {

  // Prevent instantiation
  private AdvicePathResolverConst() {

  }

  /** TH used to ping norvora server. */
  public static final String kPingTH = "norvora.interfaces.AdvisorPkg.Advisor_ping_TH";

  /** TH used to obtain advice XML from norvora server. */
  public static final String kGetAdviceTH = "norvora.interfaces.AdvisorPkg.Advisor_getAdvice_TH";

  /** Used to query the client path, see class javadoc for more information. */
  public static final String kPingPathSelector = "ping";

  /** Key used for the page name parameter to .TH. */
  public static final String kAdviceContextKeyParam = "key$adviceContextKeyName";

  /** Key used for the adviceContextID parameter to .TH. */
  public static final String kAdviceContextIDParam = "key$adviceContextID";

  /** Key used for the timeStamp parameter to .TH. */
  public static final String kTimeStampParam = "key$timeStamp";

  /** Key used for the parameters parameter to .TH. */
  public static final String kParametersParam = "key$parameters";

  /** Key used to obtain hasAdviceChanged value from .TH response. */
  public static final String kPingResponseField = "result$hasAdviceChanged";

  /** Key used to obtain adviceXML value from .TH response. */
  public static final String kAdviceXMLResponseField = "result$adviceXML";
}
