/*
 * Aspect that lets a node take its whole content from an input stream; SrcFeatureStreams.writeFrom
 * uses it before falling back to the node's output stream.
 */
package com.velvevo.src.feature.streams;

import com.velvevo.src.aspect.ISrcAspectDef;

import java.io.InputStream;

public interface IWriteFromInputAspect {

  public static final ISrcAspectDef<IWriteFromInputAspect> TYPE = new ISrcAspectDef<IWriteFromInputAspect>() {
    public boolean canWriteContent() {
      return true;
    }
  };

  public void writeFrom(InputStream pIn) throws Exception;
}
