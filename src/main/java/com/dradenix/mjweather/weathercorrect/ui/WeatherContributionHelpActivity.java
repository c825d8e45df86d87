/*
 * Shows the scoring rules as a list built from two string arrays. The titles set the row count,
 * and each title with a matching content entry becomes a section with body text. Titles past the
 * end of the content array become bullet rows with an oval icon and no body. HelpHolder records
 * the title's original layout params and compound drawables so a recycled row can switch between
 * the two looks.
 */
package com.dradenix.mjweather.weathercorrect.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.base.MJActivity;
import com.dradenix.mjweather.R;
import com.dradenix.tool.DeviceTool;

public class WeatherContributionHelpActivity extends MJActivity implements View.OnClickListener {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_weather_contribution_help);
    RecyclerView rv = (RecyclerView) findViewById(R.id.rv_weather_contri_help);
    rv.setLayoutManager(new LinearLayoutManager(this));
    rv.setAdapter(new HelpAdapter(this));
  }

  @Override
  public void onClick(View v) {

  }

  /**
   * Both arrays load when the activity object is constructed, before onCreate runs.
   */
  private final String[] helpTitles = DeviceTool.getStringArray(R.array.contribution_help_title);
  private final String[] helpContents = DeviceTool.getStringArray(R.array.contribution_help_content);

  class HelpAdapter extends RecyclerView.Adapter<HelpHolder> {
    private Context context;

    public HelpAdapter(Context context) {
      this.context = context;
    }

    @Override
    public void onBindViewHolder(HelpHolder helpHolder, int position) {
     helpHolder.titleView.setText(helpTitles[position]);

      // Example with 5 titles and 3 contents: rows 0 and 1 show a divider, row 2 ends the sections
      // without one, and rows 3 and 4 are bullet rows.
      if(position < helpContents.length){
       helpHolder.dividerLine.setVisibility(position < helpContents.length - 1 ? View.VISIBLE : View.GONE);
        // Restores the original params and drawables in case this holder last showed a bullet row.
        helpHolder.titleView.setLayoutParams(helpHolder.titleParams);
        Drawable[] titleDrawables = helpHolder.titleDrawables;
        helpHolder.titleView.setCompoundDrawables(titleDrawables[0], titleDrawables[1], titleDrawables[2], titleDrawables[3]);
        helpHolder.contentView.setVisibility(View.VISIBLE);
        helpHolder.contentView.setText(helpContents[position]);
      }else{
        // Margins are in raw pixels, not dp. They are set on a copy of the holder's original
        // layout params, which content rows restore.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(helpHolder.titleParams);
        lp.setMargins(5,40,10,0);
        helpHolder.titleView.setText(helpTitles[position]);
        helpHolder.titleView.setLayoutParams(lp);
        Drawable drawable = getResources().getDrawable(R.drawable.contri_oval);
        // setCompoundDrawables needs bounds already set, so the drawable gets its intrinsic size
        // first.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        helpHolder.titleView.setCompoundDrawables(drawable, null, null, null);
        helpHolder.dividerLine.setVisibility(View.GONE);
        helpHolder.contentView.setVisibility(View.GONE);
      }
    }

    @Override
    public int getItemCount() {
      return helpTitles == null ? 0 : helpTitles.length;
    }

    @Override
    public HelpHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
      View helpItem= LayoutInflater.from(context).inflate(R.layout.item_contribution_help, viewGroup, false);
      return new HelpHolder(helpItem);
    }
  }

  class HelpHolder extends RecyclerView.ViewHolder{

    TextView titleView;
    TextView contentView;
    View dividerLine;
    LinearLayout.LayoutParams titleParams;
    Drawable[] titleDrawables;

    public HelpHolder(View itemView) {
      super(itemView);
      titleView = (TextView) itemView.findViewById(R.id.tv_help_title);
      // Captured once at creation as the section-row defaults; bullet rows change a copy, so these
      // stay intact.
      titleParams = (LinearLayout.LayoutParams) titleView.getLayoutParams();
      titleDrawables = titleView.getCompoundDrawables();
      contentView = (TextView) itemView.findViewById(R.id.tv_help_content);
      dividerLine = itemView.findViewById(R.id.v_line);
    }
  }
}
