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
 * Spinner rows of the skill list. The row's textViewSkill shows the skill and carries its id as an
 * Integer tag, which the screens read back when a row is picked.
 */
public class SkillAdapter extends ArrayAdapter<SkillObject> {

    int resource;
    Typeface typeface;

    public SkillAdapter(Context context, int resource, ArrayList<SkillObject> skillList, Typeface typeface) {
        super(context, resource, skillList);
        this.resource = resource;
        this.typeface = typeface;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        }
        SkillObject skillObject = getItem(position);
        TextView textViewSkill = (TextView) convertView.findViewById(R.id.textViewSkill);
        textViewSkill.setText(skillObject.skill);
        textViewSkill.setTag(Integer.valueOf(skillObject.id));
        textViewSkill.setTypeface(typeface);
        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent);
    }
}
