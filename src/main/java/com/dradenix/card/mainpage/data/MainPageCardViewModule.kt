/*
 * ViewModel that passes UI calls to one lazily created repository. loadCards returns the city's
 * LiveData, which can be null if the query could not be built, and refresh starts a network fetch
 * whose result arrives through that LiveData.
 */
package com.dradenix.card.mainpage.data

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import com.dradenix.common.area.AreaInfo
import com.dradenix.http.card.NewCardResp

class MainPageCardViewModule(application: Application) : AndroidViewModel(application) {

    private val repository = lazy { MainPageCardRepository() }

    fun loadCards(area: AreaInfo): LiveData<NewCardResp?>? = getRepository().getCards(area)

    fun refresh(area: AreaInfo, force: Boolean) {
        getRepository().refresh(area, force)
    }

    private fun getRepository(): MainPageCardRepository = repository.value
}
