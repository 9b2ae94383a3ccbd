package com.torvotro.dc.row

import lib.wallstreetenglish.dc.app.ApplicationClass
import lib.wallstreetenglish.dc.utils.AppConstants

class ApplicationRowClass : ApplicationClass() {

    /**
     * Runs at construction, so AppConstants.buildFlavour is ROW_PROD before onCreate or any other
     * code reads it.
     */
    init {
        init()
    }

    override fun getBuildFlavour() = init()

    override fun onCreate() {
        super.onCreate()
    }

    fun init(): AppConstants.BuildFlavour {
        // This assigns the build flavour to the AppConstants.buildFlavour field.
        // Build Flavour options are in the list ~~~ AppConstants.BuildFlavour ~~~
        AppConstants.buildFlavour = AppConstants.BuildFlavour.ROW_PROD

        return AppConstants.buildFlavour

    }


}
