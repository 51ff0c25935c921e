/*
 * Feeds an image slider with a fixed set of four slides, each showing a bundled drawable that
 * Glide loads into the slide's ImageView. The slider library calls onCreateViewHolder to build a
 * view and onBindViewHolder for each position below getCount.
 */
package com.dorvinia.beahope.MapModule;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dorvinia.beahope.R;
import com.smarteist.autoimageslider.SliderViewAdapter;

public class SliderAdapterExample extends SliderViewAdapter<SliderAdapterExample.SliderAdapterVH> {

    private Context context;

    public SliderAdapterExample(Context context) {
        this.context = context;
    }

    @Override
    public SliderAdapterVH onCreateViewHolder(ViewGroup parent) {
        // Because the parent is null, the root layout's own layout_ attributes are not applied as
        // layout parameters.
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_slider_layout_item, null);
        return new SliderAdapterVH(inflate);
    }

    @Override
    public void onBindViewHolder(SliderAdapterVH viewHolder, int position) {
        // Positions 0, 1 and 2 get the first three images. The default branch covers position 3
        // and any other value, so raising the count above 4 would repeat the fourth image.
        switch(position) {
            case 0:
                Glide.with(viewHolder.itemView)
                        .load(R.drawable.imageone)
                        .into(viewHolder.imageViewBackground);
                break;

            case 1:
                Glide.with(viewHolder.itemView)
                        .load(R.drawable.imagetwo)
                        .into(viewHolder.imageViewBackground);
                break;

            case 2:
                Glide.with(viewHolder.itemView)
                        .load(R.drawable.imagethree)
                        .into(viewHolder.imageViewBackground);
                break;

            default:
                Glide.with(viewHolder.itemView)
                        .load(R.drawable.imagefour)
                        .into(viewHolder.imageViewBackground);
                break;
        }

    }

    @Override
    public int getCount() {
        // This is fixed at 4 to match the cases in onBindViewHolder, so changing it means changing
        // the switch as well.
        return 4;
    }

    class SliderAdapterVH extends SliderViewAdapter.ViewHolder {

        View itemView;
        ImageView imageViewBackground;
        TextView textViewDescription;

        public SliderAdapterVH(View itemView) {
            super(itemView);
            // Both ids must exist in image_slider_layout_item, or findViewById returns null.
            imageViewBackground = itemView.findViewById(R.id.iv_auto_image_slider);
            textViewDescription = itemView.findViewById(R.id.tv_auto_image_slider);
            this.itemView = itemView;
        }
    }
}
