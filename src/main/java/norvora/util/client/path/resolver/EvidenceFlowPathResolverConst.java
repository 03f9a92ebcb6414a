/*
 * Groups the string keys an EvidenceFlow path resolver uses: request and parameter names, result
 * field names, fully qualified interface class names, selector names and JSON node names. The
 * class is final and its only constructor is private, so it holds no state and is used only
 * through its static fields. No call order applies.
 */
package norvora.util.client.path.resolver;

/**
 * Constants used in the EvidenceFlow path resolver.
 *
 */
public final class EvidenceFlowPathResolverConst {

  /**
   * A plain name with no dollar-separated prefix, unlike the parameter and result keys below.
   */
  public static final String kRequestDetails = "RequestDetails";

  // **********************************************************************
  // custom parameter results from the client interface
  // **********************************************************************

  public static final String kStackIDReponseField = "result$stackID";

  /**
   * Follows the same "result$" prefix pattern as the stack ID field, with the returned field's
   * name after the dollar sign.
   */
  public static final String kVersionNoReponseField = "result$versionNo";

  /**
   * Parameter keys in this class use a "key$" prefix, except the retrieve-data case ID key further
   * down.
   */
  public static final String kStackXMLParam = "key$stackXML";

  /**
   * Each TH constant is a fully qualified class name held as a string; the add, modify, remove and
   * ping names share the EvidenceFlowPkg package.
   */
  public static final String kAddStackTH = 
      "norvora.interfaces.EvidenceFlowPkg.EvidenceFlow_addStack_TH";

  public static final String kModifyStackTH = 
      "norvora.interfaces.EvidenceFlowPkg.EvidenceFlow_modifyStack_TH";

  public static final String kRemoveStackTH = 
      "norvora.interfaces.EvidenceFlowPkg.EvidenceFlow_removeStack_TH";

  public static final String kPingTH = 
      "norvora.interfaces.EvidenceFlowPkg.EvidenceFlow_ping_TH";

  /**
   * Unlike the other TH names, this one sits in the EvidencePkg package with an Evidence_ prefix.
   */
  public static final String kRetrieveDataTH =
      "norvora.interfaces.EvidencePkg.Evidence_getEvidenceFlowDetails_TH";

  // **********************************************************************
  // names of selectors in client references
  // **********************************************************************
  public static final String kAddStackPathSelector = "addstack";

  /**
   * Selector values are lowercase strings with no separators.
   */
  public static final String kModifyStackPathSelector = "modifystack";

  public static final String kRemoveStackPathSelector = "removestack";

  public static final String kPingPathSelector = "ping";

  public static final String kRetrieveDataXMLSelector = "retrievedataxml";

  // **********************************************************************
  // names of return nodes in JSON response
  // **********************************************************************
  public static final String kStackID = "stackID";

  /**
   * JSON node names are bare, with no dollar-separated prefix.
   */
  public static final String kDataXML = "dataXML";

  public static final String kVersionNo = "versionNo";

  public static final String kUpdateRequired = "updateRequired";

  public static final String kCaseIDParam = "key$caseID";

  /**
   * Uses a "caseID$" prefix rather than "key$", so it is a different key from kCaseIDParam even
   * though both end in caseID.
   */
  public static final String kRetrieveDataCaseIDParam = "caseID$caseID";

  public static final String kTimeStampParam = "key$timeStamp";

  // **********************************************************************
  // direct field indicating a return string from a call
  // **********************************************************************
  public static final String kPingResponseField = "result$hasDataChanged";

  /**
   * Has three dollar-separated segments rather than two, one level deeper than the other result
   * fields.
   */
  public static final String kRetrieveDataResponseField = 
    "result$flowData$data";

  /**
   * Constructor made private to avoid inappropriate instantiation.
   */
  private EvidenceFlowPathResolverConst() {

  }
}
