/*
 * Callback interface passing one ALCategoriesModal to the implementer's onRemove method.
 */
package com.garmelio.interfaces;

import com.garmelio.models.ALCategoriesModal;

public interface ALFilterRemoveListener {
    void onRemove(ALCategoriesModal categoriesModal);
}
