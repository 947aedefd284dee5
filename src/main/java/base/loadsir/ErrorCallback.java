/*
 * LoadSir error-state page, inflated from the layout_loadsir_error layout resource.
 */
package base.loadsir;

import com.kingja.loadsir.callback.Callback;
import com.pridelin.barcode.R;

public class ErrorCallback extends Callback {

    @Override
    protected int onCreateView() {
        return R.layout.layout_loadsir_error;
    }
}
