/*
 * Copies a whole input stream into an in-memory buffer at construction, so the content can be read
 * more than once; pStream itself is not closed here.
 */
package com.velvevo.m.bdp.module.save;

import com.velvevo.s.fw.utils.stream.HBufferStream;

import java.io.InputStream;

/**
 * Contenu à enregistrer, gardé en mémoire pour être relu (identification, puis enregistrement).
 */
public class HStreamHandler extends HBufferStream {

  public HStreamHandler(InputStream pStream) throws Exception {
    pStream.transferTo(this);
  }

  public void hCloseAndPurgeCache() {
    hClose();
  }
}
