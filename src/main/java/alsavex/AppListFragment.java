package alsavex;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists installed packages of one kind, chosen by type. Tapping a row copies that APK into an
 * ApkExtract folder on external storage.
 */
public class AppListFragment extends Fragment {
    public ListView listView;
    public List apps;
    public AppListAdapter adapter;
    public SwipeRefreshLayout swipeRefreshLayout;
    public TextView emptyView;
    public ProgressBar progressBar;

    // fragment type,
    // 0 = installed apps
    // 1 = system apps
    public int type;

    /**
     * Saves the selected APK file into a local folder on the device
     * @param applicationInfo the ApplicationInfo of the APK file to save
     * @param versionName the version name appended to the file name
     * @see ApplicationInfo
     * @see File
     */

    public final void saveApk(ApplicationInfo applicationInfo,String versionName) {
        // source APK file
        File sourceFile = new File(applicationInfo.publicSourceDir);

        // Copying happens on the calling thread, a worker thread when reached from onItemClick, so
        // the UI work is posted to the progress bar's thread. A label "Notes" with version "1.2" is
        // saved as ApkExtract/Notesv1.2.apk. Any exception hides the progress bar and is shown.
        try {
            // app label
            String appLabel = applicationInfo.loadLabel(this.getContext().getPackageManager()).toString();

            // destination directory
            File outputDir = new File(Environment.getExternalStorageDirectory().toString() + "/ApkExtract");

            // if it doesn't exist, creates a new directory
            outputDir.mkdirs();

            // destination APK file
            File destinationFile = new File(outputDir.getPath() + "/" +appLabel + "v" + versionName + ".apk");

            // creating a new file
            // (returns false if a file with the same name already exists in the directory)
            destinationFile.createNewFile();

            // input and output streams
            InputStream inputFile = new FileInputStream(sourceFile);
            // FileOutputStream truncates an existing file, so extracting the same label and
            // version again overwrites the earlier copy.
            OutputStream outputFile = new FileOutputStream(destinationFile);

            // buffer
            byte[] buffer = new byte[1024];

            // file bytes
            int length;

            // saving the file
            while((length = inputFile.read(buffer)) > 0) {
                // Only length bytes are written, because the last read may fill the buffer only
                // partly.
                outputFile.write(buffer, 0, length);
            }

            // closing resources
            inputFile.close();
            outputFile.close();

            progressBar.post(() -> {
                // The progress bar was shown in onItemClick; it is hidden here and in each catch.
                progressBar.setVisibility(View.GONE);

                // displaying an informative Toast
                // to the user
                Toast.makeText(this.getContext(),"File has been saved in " + destinationFile.getPath(), Toast.LENGTH_SHORT).show();

                // offering to share a message through another app
                try {
                    // The share intent carries only a text message; the saved file is not attached. A
                    // failure here does not undo the save.
                    Intent i = new Intent();
                    i.setAction(Intent.ACTION_SEND);
                    i.putExtra(Intent.EXTRA_TEXT,"Attach your apk file with message...");
                    i.setType("text/plain");
                    startActivity(Intent.createChooser(i,"Share"));
                }
                catch(Exception e) {
                    e.getMessage();
                }
            });

        }catch(FileNotFoundException e) {
            // Raised when the source APK cannot be read or the destination cannot be opened.
            progressBar.post(() -> {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(this.getContext(),"File has not been saved: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            });
            System.out.println(e.getMessage() + " in the specified directory.");
        }
        catch(Exception e) {

            progressBar.post(() -> {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(this.getContext(),"File has not been saved: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            });
            System.out.println(e.getMessage());
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_app_list, container, false);
        // Arguments must be set before the view is created. AppPagerAdapter sets "type" to the
        // page index, and a missing key falls back to 0.
        type = this.getArguments().getInt("type", 0);


        emptyView = view.findViewById(R.id.empty_view);

        progressBar = view.findViewById(R.id.progress_bar);

        listView = view.findViewById(R.id.grid);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                progressBar.setVisibility(View.VISIBLE);
                AppInfoItem item = adapter.getItem(position);
                // Copying a large file would block the UI thread, so it runs on a worker thread.
                new Thread(() -> saveApk(item.getApplicationInfo(),item.getVersionName())).start();

            }
        });


        // swipe refresh layout
        swipeRefreshLayout  = view.findViewById(R.id.swipe_layout);
        // Each refresh starts a new AppLoadTask, which replaces the list and adapter.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
               loadApps();
            }
        });

        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);



        //loadapps
        loadApps();
        return view;
    }

    /**
     * Checks if an app has the SYSTEM flag
     * @param applicationInfo the app to check
     * @return true if the app is a system app
     */
    public final boolean isSystemApp(ApplicationInfo applicationInfo) {

        // Tests only the FLAG_SYSTEM bit.
        return (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    /**
     * Performs a refresh operation based on a keyword entered in the search bar
     * @param  keyword the word to search for
     */
    public void filterApps(String keyword)
    {
        // adapter stays null until the first load task's onPreExecute has run.
        if (adapter != null) {
            adapter.getFilter().filter(keyword);
        }
    }


    public class AppLoadTask extends BackgroundTask {
        // The list this task fills, so an earlier load that still runs can't add to a newer one.
        public List taskApps;

        public AppLoadTask(Activity activity)
        {
            super(activity);
        }

        /**
         * Prepares an empty list and shows the progress bar
         * unless a swipe refresh is already in progress
         */
        @Override
        public void onPreExecute(){
            try {
                if(!swipeRefreshLayout.isRefreshing()) {

                    progressBar.setVisibility(View.VISIBLE);
                }

                // A fresh list and adapter on every load keep a refresh from appending to old
                // rows. This also drops any active filter.
                // The list is synchronized because the adapter's filter reads it on a worker thread.
                apps = taskApps = Collections.synchronizedList(new ArrayList<>());
                adapter = new AppListAdapter(AppListFragment.this.getContext(), apps);
                listView.setAdapter(adapter);
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * This method collects the installed apps of this fragment's type
         * (user apps or system apps)
         */
        @Override
        public Object doInBackground(Object... parameters) {
            try {

                // Runs on the task's background thread with no extra flags.
                List<PackageInfo> packages = AppListFragment.this.getContext().getPackageManager().getInstalledPackages(0);

                for (int index = 0; index < packages.size(); index++) {
                    final PackageInfo packageInfo = packages.get(index);
                    AppInfoItem item = new AppInfoItem();
                    // Type 0 keeps non-system apps; any other value keeps system apps.
                    if (type == 0) {
                        if (!isSystemApp(packageInfo.applicationInfo)) {
                            item.setLabel(packageInfo.applicationInfo.loadLabel(AppListFragment.this.getContext().getPackageManager()).toString());
                            item.setVersionName(packageInfo.versionName);
                            item.setIcon(packageInfo.applicationInfo.loadIcon(AppListFragment.this.getContext().getPackageManager()));
                            item.setPackageName(packageInfo.packageName);
                            File appFile = new File(packageInfo.applicationInfo.sourceDir);
                            item.setFormattedSize(Formatter.formatShortFileSize(AppListFragment.this.getContext(), appFile.length()));
                            item.setSizeBytes(appFile.length());
                            item.setApplicationInfo(packageInfo.applicationInfo);
                            // Each matching item is published as soon as it is built, so the list
                            // fills in gradually.
                            publishProgress(item);

                        }
                    } else {
                        if (isSystemApp(packageInfo.applicationInfo)) {
                            item.setLabel(packageInfo.applicationInfo.loadLabel(AppListFragment.this.getContext().getPackageManager()).toString());
                            item.setVersionName(packageInfo.versionName);
                            item.setIcon(packageInfo.applicationInfo.loadIcon(AppListFragment.this.getContext().getPackageManager()));
                            item.setPackageName(packageInfo.packageName);
                            File appFile = new File(packageInfo.applicationInfo.sourceDir);
                            item.setFormattedSize(Formatter.formatShortFileSize(AppListFragment.this.getContext(), appFile.length()));
                            item.setSizeBytes(appFile.length());
                            item.setApplicationInfo(packageInfo.applicationInfo);
                            publishProgress(item);
                        }
                    }


                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;

        }


        /**
         * Whe extracting apps,publish
         * the progress and shows the info of each apk file on the screen
         */
        @Override
        public void onProgressUpdate(Object... values) {

            try {
                // Runs on the UI thread. taskApps is the list this task's adapter holds as allApps,
                // so this add makes the row visible while this task is the newest.
                taskApps.add((AppInfoItem)values[0]);
                adapter.notifyDataSetChanged();

            }
            catch(Exception ex) {
                ex.printStackTrace();
            }

        }

        /**
         * Shows the empty view when no apps were found
         * and stops the refresh indicators.
         */
        @Override
        public void onPostExecute(Object... parameters) {
            try {

                // Progress updates were queued on the main looper before this call, so apps is
                // complete by now.
                if (apps.size() < 1) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
                swipeRefreshLayout.setRefreshing(false);
                progressBar.setVisibility(View.GONE);
            }
            catch(Exception ex) {
                ex.printStackTrace();
            }

        }

    }



    /**
     * Loads the installed apps of this fragment's type
     * @see BackgroundTask
     */
    public final void loadApps() {
        // Each call uses a new task with its own executor, so overlapping refreshes can run at the
        // same time; each fills its own list.
        try {
            (new AppLoadTask(this.getActivity())).execute();
        }
        catch(Exception e) {

            e.printStackTrace();
        }
    }

}
