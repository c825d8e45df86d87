/*
 * Generic list row holder whose item view is created by its view control. Binding forwards the
 * card to that control and then records the row position on it.
 */
package com.dradenix.mjweather.weather.viewholder;

import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.http.fdsapi.entity.cards.BaseCard;
import com.dradenix.mjweather.weather.control.MJWhetherViewControl;

public abstract class BaseWeatherViewHolder<E extends BaseCard, VC extends MJWhetherViewControl> extends RecyclerView.ViewHolder {

    /**
     * Package-private so same-package subclasses can use the control directly.
     */
    VC control;

    public BaseWeatherViewHolder(VC viewControl) {
        super(viewControl.createView());
        control = viewControl;
    }

    public void bindData(E data, int position) {
        control.fillData(data);
        control.setPosition(position);
    }

    public VC getControl(){
        return control;
    }

}
