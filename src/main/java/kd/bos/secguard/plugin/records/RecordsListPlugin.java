/*
 * Replaces the list's data provider with MyListDataProvider, so scan-record rows show localized
 * result text instead of the stored value.
 */
package kd.bos.secguard.plugin.records;

import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.list.plugin.AbstractListPlugin;

public class RecordsListPlugin extends AbstractListPlugin {

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        args.setListDataProvider(new MyListDataProvider());
    }

}
