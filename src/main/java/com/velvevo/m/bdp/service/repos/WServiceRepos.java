/*
 * Service that owns a file-system repository. The repository folder is read from the
 * velvevo.repository setting when the service is created.
 */
package com.velvevo.m.bdp.service.repos;

import com.velvevo.m.bdp.item.IHRepository;
import com.velvevo.m.bdp.item.fs.HRepositoryFs;
import com.velvevo.m.co.service.IWSDialog;
import com.velvevo.m.co.service.WService;
import com.velvevo.m.co.univers.WUnivers;

import java.io.File;

/**
 * Service qui porte le dépôt : un HRepositoryFs sur le dossier que donne le réglage
 * velvevo.repository (par défaut le dossier "repository"), et les types d'items que déclare sa
 * configuration.
 */
public class WServiceRepos extends WService {

  /**
   * A relative path resolves against the working directory. Being transient, the field is not
   * serialized and is null in a deserialized copy.
   */
  protected transient HRepositoryFs fRepository = new HRepositoryFs(new File(WUnivers.hGetSetting("velvevo.repository", "repository")).getAbsoluteFile());

  public IHRepository getRepository() {
    return fRepository;
  }

  /** Ce service n'a pas de dialogue. */
  public IWSDialog hNewDialog() {
    return null;
  }

  private static final long serialVersionUID = 1L;
}
