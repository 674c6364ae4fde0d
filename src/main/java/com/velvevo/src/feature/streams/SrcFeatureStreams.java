/*
 * Copies content into and out of nodes. writeFrom uses the node's IWriteFromInputAspect when the
 * node has one, and its output stream otherwise. RedirectOutpuStreamToWriteFrom works the other
 * way round: code that only writes to an OutputStream can feed such an aspect, because the bytes
 * are buffered until close.
 */
package com.velvevo.src.feature.streams;

import com.velvevo.s.fw.utils.stream.HBufferStream;
import com.velvevo.s.fw.utils.stream.HStream;
import com.velvevo.src.ISrcNode;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SrcFeatureStreams {

  /**
   * Garde ce qui y est écrit, et à la fermeture le passe à writeFrom de sa cible.
   */
  public static class RedirectOutpuStreamToWriteFrom extends OutputStream {
    protected IWriteFromInputAspect fTarget;
    protected HBufferStream fBuffer = new HBufferStream();

    public RedirectOutpuStreamToWriteFrom(IWriteFromInputAspect pTarget) {
      fTarget = pTarget;
    }

    @Override
    public void write(int pByte) {
      fBuffer.write(pByte);
    }

    @Override
    public void write(byte[] pBytes, int pOffset, int pLength) {
      fBuffer.write(pBytes, pOffset, pLength);
    }

    @Override
    public void close() throws IOException {
      // A second close does nothing, because the first one drops the buffer.
      if (fBuffer == null) return;
      // close may only throw IOException, so other failures are wrapped. The buffer is dropped
      // even when writeFrom fails, so a failed close is never retried.
      try {
        fTarget.writeFrom(fBuffer.hGetInputStream(false));
      } catch (IOException e) {
        throw e;
      } catch (Exception e) {
        throw new IOException(e);
      } finally {
        fBuffer = null;
      }
    }
  }

  /** Ecrit pIn dans pNode, par son aspect IWriteFromInputAspect s'il l'a, sinon par son flux. */
  public static void writeFrom(ISrcNode pNode, InputStream pIn) throws Exception {
    IWriteFromInputAspect vAspect = pNode.getAspect(IWriteFromInputAspect.TYPE);
    if (vAspect != null) {
      // On this path pIn is handed to the aspect and is not closed here.
      vAspect.writeFrom(pIn);
      return;
    }
    try (OutputStream vOut = pNode.newOutputStream(false)) {
      HStream.hWrite(pIn, vOut);
    } finally {
      // On the stream path pIn is always closed, even when the copy fails; vOut has already been
      // closed by the try-with-resources.
      pIn.close();
    }
  }

  /** Copie le contenu de pNode dans pOut, puis ferme pOut si pCloseOut. */
  public static void writeTo(ISrcNode pNode, OutputStream pOut, boolean pCloseOut) throws Exception {
    try (InputStream vIn = pNode.newInputStream(false)) {
      HStream.hWrite(vIn, pOut);
    } finally {
      // The node's input is always closed, whatever pCloseOut says.
      if (pCloseOut) pOut.close();
    }
  }
}
