package eu.velvevo.updt.src;

import com.velvevo.s.updt.IUpdtProvider;

/**
 * Si un objet implémente l'interface <code>IUpdtProviderHandler</code>, <code>getUpdtProvider</code>
 * doit renvoyer le IUpdtProvider associé.
 */
public interface IUpdtProviderHandler {
  /**
   * The loader casts its owner to this interface to get the provider.
   */
  public IUpdtProvider getUpdtProvider();
}
