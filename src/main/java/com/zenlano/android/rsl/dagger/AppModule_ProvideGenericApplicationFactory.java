/*
 * Supplies AppModule's IApplication to the dependency graph and rejects a null result from the
 * module. get delegates to the static method, so callers can use either form.
 */
package com.zenlano.android.rsl.dagger;

import com.zenlano.interfaces.IApplication;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class AppModule_ProvideGenericApplicationFactory implements Factory<IApplication> {
  private final AppModule module;

  public AppModule_ProvideGenericApplicationFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public IApplication get() {
    return provideGenericApplication(module);
  }

  public static AppModule_ProvideGenericApplicationFactory create(AppModule module) {
    return new AppModule_ProvideGenericApplicationFactory(module);
  }

  // Calls the module's provider method on every request, and nothing is cached here.
  public static IApplication provideGenericApplication(AppModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideGenericApplication());
  }
}
