package eu.velvevo.transform.util;

import eu.velvevo.fw.log.LogMgr;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Classe utilitaire permettant d'appendre en async le contenu d'un InputStream a un Appendable (par exemple StringBuffer ou StringBuilder)<br>
 * Utiliser les méthodes statiques pipeStream()...
 */
public class ProcessPipeStream implements Runnable {
  /**
   * Class name instantiated through its no-arg constructor on first use only, so it must be set
   * before the first pipeStream call.
   */
  public static String sExecutorClass = null;

  public static int sSizePoolGenerators = -1;

  protected static ExecutorService sExecutor = null;

  protected InputStream fIn;
  protected Appendable fOut;
  protected String fCharset;
  
  /**
   * Synchronized so only one executor is ever created; if the configured class fails to load, the
   * local pool below is used instead.
   */
  protected static synchronized ExecutorService getExecutorService(){
    if (sExecutor == null){
      // Init cfg ?
      if (sExecutorClass != null){
        // Load class impl
        try {
          sExecutor = (ExecutorService)Class.forName(sExecutorClass).newInstance();
        } catch (Exception e) {
          LogMgr.publishException(e, "Generators async executor : loading class '"+sExecutorClass+"' failed.");
        }
        if (sExecutor != null){
          return sExecutor;
        }
      }
      // Création locale par défaut
      if (sSizePoolGenerators <= 0){
        // A size of zero or less gives an unbounded cached pool; a positive size caps the number
        // of threads.
        sExecutor = Executors.newCachedThreadPool();
      }else {
        sExecutor = Executors.newFixedThreadPool(sSizePoolGenerators);
      }
      
    }
    return sExecutor; 
  }
  
  public static Future<?> pipeStream(InputStream pIn){
    return getExecutorService().submit(new ProcessPipeStream(pIn, null, null));
  }
  
  public static Future<?> pipeStream(InputStream pIn, StringBuilder pOut){
    return getExecutorService().submit(new ProcessPipeStream(pIn, pOut, null));
  }
  
  public static Future<?> pipeStream(InputStream pIn, StringBuilder pOut, String pCharset){
    return getExecutorService().submit(new ProcessPipeStream(pIn, pOut, pCharset));
  }
  
  protected ProcessPipeStream(InputStream pIn, Appendable pOut, String pCharset){
    fIn = pIn;
    fOut = pOut;
    fCharset = pCharset;
  }
  
  public void run() {
    try {
      // Append to buffer if any
      if (fOut == null){
        int vChar;
        while (true) {
          vChar = fIn.read();
          if (vChar < 0) {
            break;
          }
          Thread.yield();
       }  
      }else {
        InputStreamReader vReader = fCharset != null ? new InputStreamReader(fIn, fCharset) : new InputStreamReader(fIn);
        int vChar;
        while (true) {
          vChar = vReader.read();
          if (vChar < 0) {
            break;
          }
          // Characters are appended one at a time as they arrive, each under the buffer's lock, so
          // the buffer can be read while the task is running by a caller that holds that lock.
          synchronized (fOut) {
            fOut.append((char)vChar);
          }
          Thread.yield();
       }  
      }
    } catch (Exception e) {
      // Failures are only logged, so the returned Future completes without an exception.
      LogMgr.publishException( e);
    }
  }
}
