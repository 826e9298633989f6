/*
 * Shows the user's saved pet records as a three-column grid so one can be picked, and sends the
 * user back to PetlogCurrentUser from the back button. onCreate runs getBundle before initViews
 * because setRecyclerAdapter reads the record list, the selected index and the yellow-button flag
 * that getBundle fills. The selected index comes from ArrayHelper and the record list from
 * CommonMethods. Both are handed to SwapDogAdapter together with the two fragment managers.
 */
package com.miritor.petlog;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miritor.calvavex.PetlogLoginModel;
import com.miritor.calvavex.R;
import com.miritor.utility.CommonMethods;

import java.util.ArrayList;

public class SwapOrAddDog extends FragmentActivity implements View.OnClickListener {

    private RecyclerView rvDogList;
    private SwapDogAdapter swapDogAdapter;
    private ArrayList<PetlogLoginModel> petlogLoginModelList;
    private int indexPos = -1;
    private ArrayList<String> savedResponse = new ArrayList<>();
    /**
     * Both fragment managers are only passed to SwapDogAdapter, which receives the support one and
     * the platform one side by side.
     */
    private FragmentManager fm = getSupportFragmentManager();
    private android.app.FragmentManager platformFragmentManager = getFragmentManager();
    private boolean isYellowBtnClicked = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.swap_dog_layout);
        getBundle();
        initViews();
    }

    private void getBundle(){
        // The flag is carried unchanged through this screen and put back on the Intent in onClick.
        isYellowBtnClicked = getIntent().getExtras().getBoolean("isYellowClicked");
        // A value of -1 is kept as is and passed to the adapter.
        indexPos = new ArrayHelper(this).getIndexPosition();
        petlogLoginModelList = new ArrayList<>();
        petlogLoginModelList = CommonMethods.defaultHandler().getSwapResponse(SwapOrAddDog.this);
    }

    private void initViews(){
        Typeface face = Typeface.createFromAsset(getAssets(), "fonts/Muli-Regular.ttf");
        TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
        ImageView backButton = (ImageView) findViewById(R.id.backButton);
        rvDogList = (RecyclerView) findViewById(R.id.rv_dog_list);
        swapDogAdapter = new SwapDogAdapter(SwapOrAddDog.this);


        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(this,3);



        rvDogList.setLayoutManager(mLayoutManager);
        txtTitle.setTypeface(face);
        setRecyclerAdapter();
        backButton.setOnClickListener(this);
    }

    private void setRecyclerAdapter(){
        // A null or empty list gets the adapter built from the context alone. Any non-empty list
        // gets the full constructor with records, selected index, fragment managers and flag.
        if(petlogLoginModelList!=null&&petlogLoginModelList.size()>0){
            swapDogAdapter = new SwapDogAdapter(SwapOrAddDog.this,petlogLoginModelList,indexPos,fm, platformFragmentManager,isYellowBtnClicked);
            rvDogList.setAdapter(swapDogAdapter);
        }else{
            swapDogAdapter = new SwapDogAdapter(SwapOrAddDog.this);
            rvDogList.setAdapter(swapDogAdapter);
        }

    }

    @Override
    public void onClick(View v) {
        // Only the back button registers this listener, so any click starts PetlogCurrentUser
        // rather than finishing this activity. It carries the flag under the same
        // "isYellowClicked" key it was read from.
        startActivity(new Intent(SwapOrAddDog.this, PetlogCurrentUser.class).putExtra("isYellowClicked", isYellowBtnClicked));
    }
}
