package unnamed;

import javax.inject.Provider;

/**
 * get() asks every provider again on each call, so whether instances are shared depends on the
 * providers.
 */
public final class RepositoryFactory implements TypedProvider {
   public final Provider<DataSource> cacheProvider;
   public final Provider<Injectable> networkProvider;
   public final Provider<DataSource> sourceProvider;
   public final Provider<StorageSource> storageProvider;

   @Override
   public Object get() {
      // Arguments must follow Repository's constructor order. Source and cache are both
      // DataSource, so swapping them still compiles.
      return new Repository(this.sourceProvider.get(), this.cacheProvider.get(), this.networkProvider.get(), this.storageProvider.get());
   }

   public RepositoryFactory(Provider<DataSource> sourceProvider, Provider<DataSource> cacheProvider, Provider<Injectable> networkProvider, Provider<StorageSource> storageProvider) {
      this.sourceProvider = sourceProvider;
      this.cacheProvider = cacheProvider;
      this.networkProvider = networkProvider;
      this.storageProvider = storageProvider;
   }
}
