package unnamed;

import java.util.concurrent.Executor;

import javax.inject.Provider;

public final class ExecutorInjectFactory implements zz {

  public final Provider<Executor> executor;
  public final Provider<ig> igProvider;
  public final Provider<fg> fgProvider;
  public final Provider<xg> xgProvider;

  /**
   * Each call builds a new dg and takes a fresh value from all four providers, in constructor
   * order.
   */
  @Override
  public Object get() {
    return new dg(executor.get(), igProvider.get(), fgProvider.get(), xgProvider.get());
  }

  public ExecutorInjectFactory(
      Provider<Executor> executor,
      Provider<ig> igProvider,
      Provider<fg> fgProvider,
      Provider<xg> xgProvider) {
    this.executor = executor;
    this.igProvider = igProvider;
    this.fgProvider = fgProvider;
    this.xgProvider = xgProvider;
  }

}
