/*
 * Binds each SectorObject to a row of the given layout: the row shows its jobrole text and tags
 * its TextView with the id. The dropdown uses the same binding, so open and closed spinner rows
 * look alike.
 */
package com.app.eduworld;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Spinner rows of the job role list (SectorObject rows of the jobrole table).
 */
public class SectorAdapter extends ArrayAdapter<SectorObject> {

    int resource;
    Typeface typeface;

    public SectorAdapter(Context context, int resource, ArrayList<SectorObject> sectorList, Typeface typeface) {
        super(context, resource, sectorList);
        this.resource = resource;
        this.typeface = typeface;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused. Only a null convertView inflates the layout, and the parent is
        // passed only to supply layout params.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        }
        SectorObject sectorObject = getItem(position);
        TextView textViewSector = (TextView) convertView.findViewById(R.id.textViewSector);
        textViewSector.setText(sectorObject.jobrole);
        // The id is boxed as an Integer, so code reading the tag can cast it straight back.
        textViewSector.setTag(Integer.valueOf(sectorObject.id));
        textViewSector.setTypeface(typeface);
        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent);
    }
}
