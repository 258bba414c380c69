/*
 * Cycles through paired images and captions, showing one pair at a time. addItem appends a pair,
 * select shows the pair at an index, and tapping the image moves to the next pair, wrapping at the
 * end. addToTable stacks the image above the caption in a nested table.
 */
package com.norvofen.ludo.screens;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Scaling;

import java.util.ArrayList;
import java.util.List;

public final class ChoiceSelector {
    List<Drawable> images;
    List<String> labels;
    Label.LabelStyle labelStyle;
    Label label;
    Image image;
    /**
     * -1 means nothing has been shown yet, so the first tap selects index 0.
     */
    int selectedIndex = -1;

    public ChoiceSelector( Label.LabelStyle labelStyle ) {
        this.labelStyle = labelStyle;
        label = new Label("BLANK", labelStyle );

        labels = new ArrayList<String>();
        images = new ArrayList<Drawable>();

        image = new Image();
        image.setScaling(Scaling.fit);
        image.setTouchable(Touchable.enabled);
        image.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Wraps with modulo: with 3 items, index 2 goes to (2+1) % 3 = 0. At least one
                // item must be added before the image is tapped.
                select( (selectedIndex+1) % images.size());
                return true;
            }
        });


    }

    public Cell<Table> addToTable( Table table ) {

        Table tempTable = new Table();
        tempTable.add(image).pad(10).center();
        tempTable.row();
        tempTable.add(label).pad(10).center();

        // Returns the outer cell so the caller can set its own padding or alignment on the whole
        // pair.
        return table.add(tempTable);

    }

    /**
     * The index must be inside the lists' range. Both lists stay aligned because addItem appends
     * to each of them in the same call.
     */
    public void select( int index ) {
        selectedIndex = index;

        label.setText(labels.get(index));
        image.setDrawable(images.get(index));
    }



    public void addItem( Drawable image, String label ) {
        this.images.add(image);
        this.labels.add(label);

    }

}
