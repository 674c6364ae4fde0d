/*
 * Subclasses write the content in hWriteIn; preCompute runs it once into a memory buffer, and each
 * hGetInputStream then reads that buffer afresh.
 */
package com.velvevo.s.fw.utils.stream;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Flux dont le contenu est produit à la demande par hWriteIn, une seule fois, dans un tampon.
 */
public abstract class HVirtualStream implements IHStream {

  protected HBufferStream fBuffer = null;

  public abstract void hWriteIn(OutputStream pStream) throws Exception;

  public void preCompute() throws Exception {
    if (fBuffer == null) {
      HBufferStream vBuffer = new HBufferStream();
      hWriteIn(vBuffer);
      // The buffer is stored only after hWriteIn returns, so a failing write leaves fBuffer null
      // and the next call tries again.
      fBuffer = vBuffer;
    }
  }

  public InputStream hGetInputStream(boolean pBuffered) throws Exception {
    preCompute();
    return fBuffer.hGetInputStream(pBuffered);
  }
}
