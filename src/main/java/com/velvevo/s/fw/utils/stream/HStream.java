/*
 * Stream helper whose hWrite relies on InputStream.transferTo, reading pIn until the end of the
 * stream.
 */
package com.velvevo.s.fw.utils.stream;

import java.io.InputStream;
import java.io.OutputStream;

public class HStream {

  /** Copie tout pIn dans pOut, sans fermer ni l'un ni l'autre ; retourne le nombre d'octets. */
  public static long hWrite(InputStream pIn, OutputStream pOut) throws Exception {
    return pIn.transferTo(pOut);
  }
}
