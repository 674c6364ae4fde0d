/*
 * Read side of a logged message; LogMgr.getMessage builds one from an exception's added messages.
 */
package eu.velvevo.fw.log;

/**
 * Message journalisé : son niveau et son texte.
 */
public interface ILogMsg {

  public enum LogType {
    Error, Warning, Info
  }

  public LogType getType();

  public String getMessage();
}
