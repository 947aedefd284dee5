/*
 * Reports a permission request's outcome, with the permissions it concerned.
 */
package com.pridelin.barcode.base.permission;

import java.util.List;

public interface PermissionListen {

    void success(List<String> permissions);

    void error(List<String> permissions);
}
