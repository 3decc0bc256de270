/*
 * Copies an AppWorkerFactory from the supplied provider into the mWorkerFactory field of an
 * RSLApplication. The provider is queried once per injectMembers call, so each injection receives
 * whatever instance that provider returns at that moment.
 */
package com.zenlano.android.rsl;

import com.zenlano.android.rsl.dagger.AppWorkerFactory;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class RSLApplication_MembersInjector implements MembersInjector<RSLApplication> {
  private final Provider<AppWorkerFactory> mWorkerFactoryProvider;

  public RSLApplication_MembersInjector(Provider<AppWorkerFactory> mWorkerFactoryProvider) {
    this.mWorkerFactoryProvider = mWorkerFactoryProvider;
  }

  public static MembersInjector<RSLApplication> create(
      Provider<AppWorkerFactory> mWorkerFactoryProvider) {
    return new RSLApplication_MembersInjector(mWorkerFactoryProvider);
  }

  @Override
  public void injectMembers(RSLApplication instance) {
    injectMWorkerFactory(instance, mWorkerFactoryProvider.get());
  }

  public static void injectMWorkerFactory(
      RSLApplication instance, AppWorkerFactory mWorkerFactory) {
    // Assigns the field directly rather than through a setter, so mWorkerFactory has to stay
    // non-private and non-final for this to compile.
    instance.mWorkerFactory = mWorkerFactory;
  }
}
