/*
 * Lets the user pick one map zone from a fixed list chosen by the application package name,
 * previews that zone's map, and returns its app code. setUpViews caches the map image and the OK
 * button and starts the button disabled. loadData builds the zones for the running package, and
 * bindAdapter shows them. A check click clears the visible check icons, records selectedZone,
 * marks the tapped icon, swaps the map and enables OK. OK returns the chosen zone's code under
 * APP_CODE with RESULT_OK, and Cancel finishes without a result.
 */
package com.dravedex.guias.alpelupe;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravedex.guias.alpelupe.adapter.ZoneAdapter;
import com.dravedex.guias.alpelupe.model.ItemClickListener;
import com.dravedex.guias.alpelupe.model.MapZone;
import com.dravedex.guias.alpelupe.util.FontUtils;
import com.dravedex.guias.murciaenfamilia.R;

import java.util.ArrayList;

public class ActivityDialogZonaSel extends RecyclerActivity
        implements View.OnClickListener, ItemClickListener {

    private ArrayList<MapZone> zones;
    private ZoneAdapter adapter;
    /**
     * Shows the map of the most recently selected zone. It is set in setUpViews and changed on
     * each selection.
     */
    private ImageView mapImage;
    /**
     * Kept so updateButton can enable or disable it as the selection changes.
     */
    private TextView okButton;

    /**
     * Stays null until the first check click. It decides both the OK button state and whether
     * APP_CODE is sent.
     */
    private MapZone selectedZone;

    private String packageName;


    public static Intent createIntent(Context context) {
        return new Intent(context, ActivityDialogZonaSel.class);
    }


    private void returnResult() {

        Intent returnIntent = new Intent();
        // Without a selection the result still carries RESULT_OK, but no APP_CODE extra.
        if (selectedZone != null) {
            returnIntent.putExtra("APP_CODE", selectedZone.getAppCode());
        }
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }


    private void clearAllZones() {
        // findViewHolderForAdapterPosition returns null for rows that are not currently laid out,
        // so only the visible rows are reset here.
        for (int i = 0; i < zones.size(); i++) {
            RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(i);
            if (viewHolder instanceof ZoneAdapter.ZoneHolder) {
                ((ZoneAdapter.ZoneHolder) viewHolder).checkIcon.setImageResource(R.drawable.cb_categoria_sel_no);
            }
        }
    }


    /**
     * The button stays disabled with grey text until a zone is picked, and is enabled with white
     * text once selectedZone is set.
     */
    private void updateButton() {

        if (selectedZone != null) {
            okButton.setEnabled(true);
            okButton.setTextColor(Color.WHITE);
        } else {
            okButton.setEnabled(false);
            okButton.setTextColor(Color.rgb(0x94,0x9c,0xa7));
        }
    }


    @Override
    protected void setUpViews() {

        setContentView(R.layout.activity_dialog_zona_sel);
        super.setUpViews();

        QrLayoutHelper helper = QrLayoutHelper.getInstance();

        View v = getWindow().getDecorView();

        mapImage = (ImageView) findViewById(R.id.imageZona);

        okButton = (TextView) findViewById(R.id.tvOK);

        TextView tvZona = (TextView) findViewById(R.id.titleZona);
        // The string resource is looked up through the helper by this view's id, then formatted
        // with a fixed guide name.
        tvZona.setText(getString(helper.getStringResource(tvZona.getId()), "MURCIA EN FAMILIA"));

        FontUtils.setFontOnTextView(v, R.id.titleZona, "Anivers.otf");

        TextView tv = FontUtils.setFontOnTextView(v, R.id.tvCancel, "Anivers.otf");
        tv.setOnClickListener(this);

        tv = FontUtils.setFontOnTextView(v, R.id.tvOK, "Anivers.otf");
        tv.setOnClickListener(this);

        // This runs while selectedZone is still null, so OK starts disabled.
        updateButton();
    }

    @Override
    protected void loadData() {

        // The package name decides which set of zones is built below.
        packageName = getApplicationContext().getPackageName();


        zones = new ArrayList<>();
        // Each MapZone carries a label, a map drawable and an app code string. A package that
        // matches no branch, or a branch that adds no zones, leaves the list empty, so nothing can
        // be selected and OK stays disabled. Example: in the last branch, checking the second
        // entry makes OK return APP_CODE 3869.
        if (packageName.equals("com.dravedex.guias.jaenrural")) {
            zones.add(new MapZone("P.N. Cazorla, Segura, Las Villas", R.drawable.mapa_jaenrural_cazorla, "3170"));
            zones.add(new MapZone("P.N. Andújar - Despeñaperros", R.drawable.mapa_jaenrural_andujar, "3166"));
            zones.add(new MapZone("Úbeda - Baeza - Sierra Mágina", R.drawable.mapa_jaenrural_ubedabaeza, "3149"));
            zones.add(new MapZone("Sierra Sur de Jaén", R.drawable.mapa_jaenrural_sierrasur, "3133"));
            zones.add(new MapZone(getString(R.string.mapa_todas), R.drawable.mapa_jaenrural_todo, "2572"));
        } else if (packageName.equals("com.dravedex.guias.arca") || packageName.equals("com.dravedex.guias.otea")) {
            zones.add(new MapZone("Occidente", R.drawable.mapa_otea_occidente, "3118"));
            zones.add(new MapZone("Central", R.drawable.mapa_otea_centro, "3102"));
            zones.add(new MapZone("Oriente", R.drawable.mapa_otea_orienge, "3082"));
            zones.add(new MapZone(getString(R.string.mapa_todas), R.drawable.mapa_otea_todo, "3023"));
        } else if (packageName.equals("com.dravedex.guias.subbetica")) {
            zones.add(new MapZone("Almedinilla", R.drawable.mapa_subbetica_almedinilla, "3830"));
            zones.add(new MapZone("Benamejí", R.drawable.mapa_subbetica_benameji, "3831"));
            zones.add(new MapZone("Cabra", R.drawable.mapa_subbetica_cabra, "3832"));
            zones.add(new MapZone("Carcabuey", R.drawable.mapa_subbetica_carcabuey, "3833"));
            zones.add(new MapZone("Doña Mencia", R.drawable.mapa_subbetica_mencia, "3834"));
            zones.add(new MapZone("Encinas Reales", R.drawable.mapa_subbetica_encinas, "3835"));
            zones.add(new MapZone("Fuente Tojar", R.drawable.mapa_subbetica_fuentetojar, "3836"));
            zones.add(new MapZone("Iznájar", R.drawable.mapa_subbetica_iznajar, "3837"));
            zones.add(new MapZone("Lucena", R.drawable.mapa_subbetica_lucena, "3838"));
            zones.add(new MapZone("Luque", R.drawable.mapa_subbetica_luque, "3839"));
            zones.add(new MapZone("Palenciana", R.drawable.mapa_subbetica_palenciana, "3840"));
            zones.add(new MapZone("Priego de Córdoba", R.drawable.mapa_subbetica_priego, "3841"));
            zones.add(new MapZone("Rute", R.drawable.mapa_subbetica_rute, "3842"));
            zones.add(new MapZone("Zuheros", R.drawable.mapa_subbetica_zuheros, "3843"));
        } else if (packageName.equals("com.dravedex.guias.cuenca")) {
            // no zones for this guide
        } else if (packageName.equals("com.dravedex.guias.guadalajara")) {
            zones.add(new MapZone("La Alcarria", R.drawable.mapa_guadalajara_alcarria, "3848"));
            zones.add(new MapZone("La Campiña", R.drawable.mapa_guadalajara_campina, "3849"));
            zones.add(new MapZone("Las Serranías", R.drawable.mapa_guadalajara_serranias, "3850"));
            zones.add(new MapZone("Señorío de Molina", R.drawable.mapa_guadalajara_senorio, "3851"));
            zones.add(new MapZone(getString(R.string.mapa_todas), R.drawable.mapa_guadalajara_todo, "3847"));
        } else if (packageName.equals("com.dravedex.guias.turalbur")) {
            // no zones for this guide
        } else if (packageName.equals("com.dravedex.guias.ruralmur")) {

            zones.add(new MapZone("Nororeste", R.drawable.mapa_ruralmur_nororeste, "3871"));
            zones.add(new MapZone("Altiplano", R.drawable.mapa_ruralmur_altiplano, "3869"));
            zones.add(new MapZone("Valle de Ricote", R.drawable.mapa_ruralmur_valledericote, "3870"));
            zones.add(new MapZone("Sierra Espuña", R.drawable.mapa_ruralmur_sierraespuna, "3872"));
            zones.add(new MapZone("Huerta de Murcia", R.drawable.mapa_ruralmur_huertamurcia, "3873"));
            zones.add(new MapZone("Valle del Guadalentín", R.drawable.mapa_ruralmur_valleguadalentin, "3874"));
            zones.add(new MapZone("Cartagena y Mar Menor", R.drawable.mapa_ruralmur_cartagenamarmenor, "3875"));
            zones.add(new MapZone("Todo", R.drawable.mapa_ruralmur_todo, "3868"));
        }
    }

    @Override
    protected void bindAdapter() {
        adapter = new ZoneAdapter(this, zones, this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(View view, Object item, int position) {
        if (item instanceof MapZone) {
            MapZone zona = (MapZone)item;
            if (view.getId() == R.id.ivCheck) {
                // The other visible checks are cleared first so only the tapped row stays marked.
                clearAllZones();
                selectedZone = zona;

                ((ImageView) view).setImageResource(R.drawable.cb_categoria_sel_si);
                // Swaps the preview to the map drawable of the chosen zone.
                mapImage.setImageDrawable(getResources().getDrawable(zona.getImageResId()));

                updateButton();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvCancel:
                finish();
                break;

            case R.id.tvOK:
                returnResult();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        enableSetup = false;
        super.onCreate(savedInstanceState);
    }
}
