/*
 * LoadSir loading-state page, inflated from the layout_loadsir_loading layout resource.
 */
package base.loadsir;

import com.kingja.loadsir.callback.Callback;
import com.pridelin.barcode.R;

public class LoadingCallback extends Callback {

    @Override
    protected int onCreateView() {
        return R.layout.layout_loadsir_loading;
    }
}
