/*
 * Builds one sox command line for a source file: the executable, the input, then the output type
 * and path from setParamDst, then optional trim, fade and vol effects. xExec runs the command,
 * drains both output streams and throws with the stderr text on a non-zero exit. The executable
 * paths are read once, when the class loads, from settings with defaults.
 */
package com.velvevo.s.audio.transform;

import com.velvevo.m.co.univers.WUnivers;

import eu.velvevo.fw.log.LogMgr;
import eu.velvevo.transform.util.ProcessPipeStream;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

/**
 * Traitements audio par le programme sox : coupe, fondus, volume et format de sortie.
 */
public class TransformerSox {

  /** Programme sox (réglage "velvevo.audio.sox"). */
  public static String sUrlExe = WUnivers.hGetSetting("velvevo.audio.sox", "/usr/bin/sox");

  /**
   * Programme de mixage (réglage "velvevo.audio.soxMix") : sox lui-même, que la commande
   * de mixage appelle avec son option -m.
   */
  public static String sSoxMixUrlExe = WUnivers.hGetSetting("velvevo.audio.soxMix", "/usr/bin/sox");

  /** Encodage de sortie : "mp3" s'il est demandé, sinon "wav". */
  public static String getEncod(String pEncod) {
    // Any other value, null included, gives "wav".
    return "mp3".equals(pEncod) ? "mp3" : "wav";
  }

  /**
   * Ajoute à la commande sox la sortie pDst au format pEncod. sox écrit lui-même chaque format, il
   * n'y a donc pas de fichier intermédiaire à encoder : retourne null.
   */
  public static File setParamDst(List pCmd, String pEncod, File pDst) throws Exception {
    pCmd.add("-t");
    pCmd.add(pEncod);
    // The canonical path makes the output absolute, independent of the process's working
    // directory.
    pCmd.add(pDst.getCanonicalPath());
    return null;
  }

  /**
   * Encode le fichier intermédiaire donné par setParamDst dans pDst. setParamDst n'en donne pas
   * (sox a écrit pDst au format pEncod) : il n'y a rien à faire.
   */
  public static void encodeResult(String pEncod, File pTmp, File pDst) throws Exception {
  }

  /**
   * Ecrit dans pDst, au format pEncod, pSrc coupé de pStart à pEnd (pEnd négatif : jusqu'à la fin),
   * avec un fondu d'entrée et de sortie (secondes) et multiplié par pVolume.
   */
  public static void soxTransform(File pSrc, File pDst, float pStart, float pEnd, float pFadeIn, float pFadeOut, float pVolume, String pEncod) throws Exception {
    List<String> vCmd = new ArrayList<>();
    vCmd.add(new File(sUrlExe).getCanonicalPath());
    vCmd.add(pSrc.getCanonicalPath());
    setParamDst(vCmd, pEncod, pDst);
    // Trim is added only when a bound is set. pStart 1.5 with pEnd 4 gives "trim 1.5 2.5", a start
    // and a length; a pEnd of 0 or below gives only "trim 1.5".
    if (pStart > 0 || pEnd > 0) {
      vCmd.add("trim");
      vCmd.add(Float.toString(pStart));
      if (pEnd > 0) vCmd.add(Float.toString(pEnd - pStart));
    }
    // One fade effect carries both lengths, so a pFadeIn of 2 alone still gives "fade t 2.0 -0
    // 0.0".
    if (pFadeIn > 0 || pFadeOut > 0) {
      // Fondu linéaire ; "-0" : le fondu de sortie finit avec le son.
      vCmd.add("fade");
      vCmd.add("t");
      vCmd.add(Float.toString(pFadeIn));
      vCmd.add("-0");
      vCmd.add(Float.toString(pFadeOut));
    }
    // A volume of exactly 1 leaves the samples unchanged, so the vol effect is left out.
    if (pVolume != 1) {
      vCmd.add("vol");
      vCmd.add(Float.toString(pVolume));
    }
    xExec(vCmd);
  }

  /** Lance la commande en vidant ses sorties ; une erreur porte ce que sox a écrit sur stderr. */
  public static void xExec(List<String> pCmd) throws Exception {
    Process vProcess = new ProcessBuilder(pCmd).start();
    // stdout is drained only so that a full pipe cannot stall sox; its content is not kept.
    ProcessPipeStream.pipeStream(vProcess.getInputStream());
    StringBuilder vErr = new StringBuilder();
    Future<?> vErrPipe = ProcessPipeStream.pipeStream(vProcess.getErrorStream(), vErr);
    int vExit = vProcess.waitFor();
    // Waits for the stderr copy to end, so vErr holds all of the error text before the message is
    // built.
    vErrPipe.get();
    if (vExit != 0) throw LogMgr.newException("sox a échoué (" + vExit + ") : " + pCmd + "\n" + vErr);
  }
}
