/*
 * Declares the Dagger component that builds its graph from the three listed modules and injects
 * the application object.
 */
package com.zenlano.android.rsl.dagger

import com.zenlano.android.communications.dagger.NetworkServiceModule
import com.zenlano.android.communications.dagger.WebServicesModule
import com.zenlano.android.rsl.RSLApplication
import dagger.Component

@Component(
    modules = [
        AppModule::class,
        NetworkServiceModule::class,
        WebServicesModule::class,
    ]
)
interface AppComponent {
    fun inject(app: RSLApplication)
}
