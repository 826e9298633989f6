/*
 * Holds the current sticker list in LiveData for observers.
 */
package com.miritor.ui.livedata;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.miritor.dto.StickerDto;

import java.util.List;

public class StickerViewModel extends AndroidViewModel {

    private MutableLiveData<List<StickerDto>> liveData = new MutableLiveData<>();

    public StickerViewModel(@NonNull Application application) {
        super(application);
    }


    public MutableLiveData<List<StickerDto>> getStickerViewModel() {
        return liveData;
    }

    public void setStickers(List<StickerDto> stickers){
        // postValue lets background threads publish a list; several posts made before delivery
        // collapse into the last one.
        liveData.postValue(stickers);
    }

    public void sendUpdateStickers(){

    }
}
