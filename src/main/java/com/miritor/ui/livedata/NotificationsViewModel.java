/*
 * Holds the latest notification in LiveData so that observers can react to it.
 */
package com.miritor.ui.livedata;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.miritor.dto.NotificationDto;

public class NotificationsViewModel extends AndroidViewModel {

    private MutableLiveData<NotificationDto> liveData = new MutableLiveData<>();

    public NotificationsViewModel(@NonNull Application application) {
        super(application);
    }

    public MutableLiveData<NotificationDto> getNotificationsViewModel() {
        return liveData;
    }

    /**
     * postValue may be called from any thread and delivers on the main thread; if several posts
     * arrive before delivery, observers see only the last.
     */
    public void setNotification(NotificationDto dto){
        liveData.postValue(dto);
    }
}
