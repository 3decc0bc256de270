/*
 * Dagger module that provides the generic application interface from the business-layer
 * application singleton.
 */
package com.zenlano.android.rsl.dagger

import com.zenlano.interfaces.IApplication
import com.zenlano.rsl.business.BusinessApplication
import com.zenlano.rsl.interfaces.IRSLApplication
import dagger.Module
import dagger.Provides

@Module
class AppModule {
    @Provides
    fun provideGenericApplication(): IApplication {
        val application: IRSLApplication = BusinessApplication.getApplication()
        // The cast throws ClassCastException if that instance does not also implement
        // IApplication.
        return application as IApplication
    }
}
