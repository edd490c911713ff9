/*
 * Callback that hands over the picked AtlasActor with its category id.
 */
package com.cyteRa.actions;

import com.cyteRa.objects.AtlasActor;

public interface CategorySelectionListener {
    void onCategorySelected(AtlasActor selectedActor, int categoryId);
}
