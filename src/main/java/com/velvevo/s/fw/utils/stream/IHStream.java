package com.velvevo.s.fw.utils.stream;

import java.io.InputStream;

/**
 * Source of content that can open an InputStream on demand.
 */
public interface IHStream {

  public InputStream hGetInputStream(boolean pBuffered) throws Exception;
}
