/*
 * Shows SeedListFragment under the seed title and fetches the seed version list into the static
 * seedItems. The fetch happens only while seedItems is still null or empty.
 */
package com.duowan.groundhog.mctools.activity.seed;

import android.os.Bundle;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseActionBarActivity;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.model.entity.VersionItems;
import com.selbezo.model.entity.VersionItemsEntity;
import com.selbezo.model.enums.McResourceBaseTypeEnums;
import com.selbezo.model.enums.McResourceParentTypeEnums;

import java.util.List;

public class SeedListActvity extends BaseActionBarActivity{

   /**
    * Static, so it is shared by every instance and survives the activity. Once it is non-empty,
    * later launches skip the request.
    */
   public static List<VersionItemsEntity> seedItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.seed_layout_activity);
        setTitleText(getResources().getString(R.string.res_seed));

        getSupportFragmentManager().beginTransaction().replace(R.id.fragment, new SeedListFragment()).commit();
        loadSeedItems();

    }




    private void loadSeedItems() {

        if(seedItems !=null && seedItems.size()>0){
            return;
        }

        // Requests the seed base type for two parent types, joined as one comma-separated
        // parameter of their two codes.
        ServiceRegistry.getDataSource().getVersion(String.valueOf(McResourceBaseTypeEnums.Seed.getCode()), String.valueOf(McResourceParentTypeEnums.SeedLandscape.getCode()+","+McResourceParentTypeEnums.SeedFeatures.getCode()),
                new ValueCallback2<VersionItems>() {

                    @Override
                    public boolean isCancelled() {
                        return isFinishing();
                    }

                    @Override
                    public void onSuccess2(VersionItems result) {
                        // Only a non-null result with a non-null item list replaces seedItems.
                        // Failures are silent and leave seedItems empty, so the next onCreate
                        // tries again.
                        if (result != null && result.getItems() != null) {
                            seedItems = result.getItems();
                        }

                    }

                    @Override
                    public void onFailure(int errCode, String errMessage) {
                    }
                });

    }
}
