/*
 * Byte buffer that can be read many times: each hGetInputStream wraps the current bytes without
 * copying them. hClose swaps in an empty array, so readers opened before it keep the old bytes.
 */
package com.velvevo.s.fw.utils.stream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Tampon en mémoire : écrit, puis relu autant de fois que voulu.
 */
public class HBufferStream extends ByteArrayOutputStream implements IHStream {

  public InputStream hGetInputStream(boolean pBuffered) {
    return new ByteArrayInputStream(buf, 0, count);
  }

  public void hClose() {
    buf = new byte[0];
    count = 0;
  }
}
