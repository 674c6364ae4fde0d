/*
 * addMessage attaches context messages to an exception as suppressed LogMsg instances, getMessage
 * gathers them back into one text, and publishException writes that text together with the
 * exception to the shared logger. A message thus travels with its exception until it is published,
 * without the exception being wrapped in another one.
 */
package eu.velvevo.fw.log;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Façade de journalisation : crée les exceptions, leur ajoute des messages et les publie dans le
 * journal java.util.logging "velvevo".
 */
public class LogMgr {

  public static final Logger sLogger = Logger.getLogger("velvevo");

  /** Message ajouté à une exception, porté comme exception supprimée. */
  protected static class LogMsg extends Exception implements ILogMsg {
    protected final LogType fType;

    protected LogMsg(String pMessage, LogType pType) {
      // Suppression and the stack trace are both disabled, so attaching a message costs no stack
      // capture.
      super(pMessage, null, false, false);
      fType = pType;
    }

    public LogType getType() {
      return fType;
    }
  }

  public static Exception newException(String pMessage) {
    return new Exception(pMessage);
  }

  /**
   * Ajoute à pError le message pMessage (formaté par String.format avec pArgs s'il y en a) et
   * retourne pError.
   */
  public static Throwable addMessage(Throwable pError, String pMessage, Object... pArgs) {
    // Messages added this way always carry the Error type.
    pError.addSuppressed(new LogMsg(xFormat(pMessage, pArgs), ILogMsg.LogType.Error));
    return pError;
  }

  /** Les messages ajoutés à pError, du plus récent au plus ancien, puis le sien. */
  public static ILogMsg getMessage(Throwable pError) {
    StringBuilder vBuf = new StringBuilder();
    Throwable[] vAdded = pError.getSuppressed();
    // addSuppressed appends, so walking backwards puts the newest message first. With own message
    // a, adding b and then c gives c, b, a on separate lines.
    for (int i = vAdded.length - 1; i >= 0; i--) {
      // Suppressed exceptions that are not LogMsg, such as those added by try-with-resources, are
      // left out.
      if (vAdded[i] instanceof LogMsg) vBuf.append(vAdded[i].getMessage()).append('\n');
    }
    // When the exception has no message of its own, its toString is used instead.
    vBuf.append(pError.getMessage() != null ? pError.getMessage() : pError.toString());
    return new LogMsg(vBuf.toString(), ILogMsg.LogType.Error);
  }

  public static void publishException(String pMessage) {
    sLogger.log(Level.SEVERE, pMessage);
  }

  public static void publishException(Throwable pError) {
    // The logger gets both the gathered text and the exception, so the stack trace is logged too.
    sLogger.log(Level.SEVERE, getMessage(pError).getMessage(), pError);
  }

  public static void publishException(Throwable pError, String pMessage, Object... pArgs) {
    publishException(pError, xFormat(pMessage, pArgs), ILogMsg.LogType.Error);
  }

  public static void publishException(Throwable pError, String pMessage, ILogMsg.LogType pType) {
    // Warning and Info map to their own levels; Error and a null type both give SEVERE.
    Level vLevel = pType == ILogMsg.LogType.Warning ? Level.WARNING : pType == ILogMsg.LogType.Info ? Level.INFO : Level.SEVERE;
    sLogger.log(vLevel, pMessage + " : " + getMessage(pError).getMessage(), pError);
  }

  protected static String xFormat(String pMessage, Object[] pArgs) {
    // Without arguments the message is used as is, so a % in it is not read as a format sign. With
    // arguments, a bad pattern throws from String.format.
    return (pArgs == null || pArgs.length == 0) ? pMessage : String.format(pMessage, pArgs);
  }
}
