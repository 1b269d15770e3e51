/*
 * Screen that hosts a TaskActivityDetailsFragment for one task and passes it the identifier and
 * selected_date extras from the launching Intent. It reads the stored language, defaulting to en,
 * and offers a menu item that flips between en and es. The choice is saved so MainActivity picks
 * it up when it receives the result. updateLanguage retitles the collapsing toolbar, the
 * fragment's view and the menu, each only once it exists.
 */
package zaldelio.apps.productivity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import custom.android.fragments.TaskActivityDetailsFragment;
import custom.android.utils.PreferenceHandler;

import general.Dictionary;

public class TaskActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    private PreferenceHandler preferenceHandler;
    private String current_lang;
    private TaskActivityDetailsFragment fragment;
    private CollapsingToolbarLayout collapsingToolbarLayout;
    private Menu menu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task);

        preferenceHandler = new PreferenceHandler(this);
        // Same default as in MainActivity: a missing language becomes en and is stored.
        current_lang = preferenceHandler.getLang();
        if(current_lang == null){
            current_lang = "en";
            preferenceHandler.setLang(current_lang);
        }

        String task_identifier = null;
        String selected_date = null;
        Bundle extras = getIntent().getExtras();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.titlebar);

        // Without extras, both values stay null and are passed to the fragment as null.
        if (extras != null) {
            task_identifier = extras.getString("identifier");
            selected_date = extras.getString("selected_date");
        }

        // replace removes any fragment already in fragment_container before adding this one.
        fragment = TaskActivityDetailsFragment.newInstance(0, task_identifier, selected_date);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.fragment_container, fragment);
        ft.commit();

        // commit only schedules the transaction, so the fragment normally has no view yet and
        // updateLanguage skips it here. The menu is also null until onCreateOptionsMenu runs.
        updateLanguage();

    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.task, menu);
        // Stored for later retitling; until it is set, updateLanguage skips the menu.
        this.menu = menu;
        this.updateMenuLanguage();
        return true;
    }

    @Override
    public void onBackPressed() {
        // Finishing without setResult returns RESULT_CANCELED, which MainActivity also treats as a
        // reason to refresh its pages.
        super.onBackPressed();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Shows the label of the language a tap would switch to: entry 8 of es under en, and entry 7
     * of en under es.
     */
    private void updateMenuLanguage(){
        MenuItem menuItem = menu.findItem(R.id.action_language);

        switch (current_lang){
            case "en":
                menuItem.setTitle(Dictionary.getDictionaryValue("es", 8));
                break;
            case "es":
                menuItem.setTitle(Dictionary.getDictionaryValue("en", 7));
                break;
            default:
                menuItem.setTitle(Dictionary.getDictionaryValue(current_lang, 8));

        }

    }

    private void updateLanguage(){
        // The collapsing toolbar title is dictionary entry 4 in the current language.
        collapsingToolbarLayout.setTitle(Dictionary.getDictionaryValue(current_lang, 4));

        // The fragment is retitled only once its view has been created.
        if(fragment.getView()!=null){
            fragment.updateLanguage(fragment.getView());
        }


        if(menu!=null){
            this.updateMenuLanguage();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        boolean optionSelected = true;

        if(id == R.id.action_language){
            // en and es swap, and any other value becomes en.
            switch (current_lang){
                case "en":
                    current_lang = "es";
                    break;
                case "es":
                    current_lang = "en";
                    break;
                default:
                    current_lang = "en";
            }

            // Saved so that MainActivity's updateLanguage reads the new value in onActivityResult.
            // This branch then returns true without calling the superclass.
            preferenceHandler.setLang(current_lang);
            updateLanguage();


        } else {

            optionSelected = super.onOptionsItemSelected(item);

        }
        return optionSelected;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        return true;
    }
}
