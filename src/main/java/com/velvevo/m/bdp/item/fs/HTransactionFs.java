/*
 * Records the original state of each file before a transaction first changes it, and restores
 * those states on rollback. Callers call hBackup, or hDelete which backs up for them, before
 * writing; afterwards the backups are either cleared on commit or replayed by hRollback.
 */
package com.velvevo.m.bdp.item.fs;

import com.velvevo.m.bdp.transaction.IHTransaction;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Transaction sur le système de fichiers : garde l'état de chaque fichier avant sa première
 * écriture, pour le rétablir à l'annulation.
 */
public class HTransactionFs implements IHTransaction {

  /** Contenu d'origine de chaque fichier écrit ; null s'il n'existait pas. */
  protected Map<File, byte[]> fBackups = new LinkedHashMap<>();

  /**
   * Only the first backup of a path counts, so rollback returns to the state before the
   * transaction's first write; null is stored for any path that is not a regular file. Missing
   * parent folders are backed up too, as null, so rollback removes folders that the write creates.
   */
  public void hBackup(File pFile) throws Exception {
    if (fBackups.containsKey(pFile)) return;
    fBackups.put(pFile, pFile.isFile() ? Files.readAllBytes(pFile.toPath()) : null);
    if (!pFile.exists() && pFile.getParentFile() != null && !pFile.getParentFile().exists()) hBackup(pFile.getParentFile());
  }

  /** Supprime un fichier ou un dossier, gardés pour l'annulation. */
  public void hDelete(File pFile) throws Exception {
    // Children go first, depth-first, so each file is backed up before its folder is emptied;
    // folders themselves are not backed up, and rollback recreates them as the parent folders of
    // restored files.
    File[] vChildren = pFile.listFiles();
    if (vChildren != null) for (File vChild : vChildren) hDelete(vChild);
    if (pFile.isFile()) hBackup(pFile);
    pFile.delete();
  }

  public void hRollback() throws Exception {
    List<File> vFiles = new ArrayList<>(fBackups.keySet());
    // Backups are undone from last to first. A path with content is rewritten after its parent
    // folders are recreated; a path stored as null is removed, recursively if it is now a folder.
    for (int i = vFiles.size() - 1; i >= 0; i--) {
      File vFile = vFiles.get(i);
      byte[] vContent = fBackups.get(vFile);
      if (vContent != null) {
        vFile.getParentFile().mkdirs();
        Files.write(vFile.toPath(), vContent);
      }
      else if (vFile.isDirectory()) HWorkspaceFs.hDelete(vFile);
      else vFile.delete();
    }
    // Clearing makes a second rollback, or a commit after it, do nothing.
    fBackups.clear();
  }
}
