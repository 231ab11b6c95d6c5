/*
 * Displays a PDF bundled in the app's assets and shows the current page in a header. onCreateView
 * takes the asset name from the "FileName" argument and loads it with vertical swiping,
 * annotations and a scroll handle. It registers this fragment for the page-change and
 * load-complete callbacks. Each page change stores the page and updates the header. Once loading
 * completes, the document's outline is written to the log.
 */
package app.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;

import in.org.galvodor.railpartner.R;

import java.util.List;

public class PdfViewerFragment extends Fragment implements OnPageChangeListener, OnLoadCompleteListener {

    PDFView pdfView;
    View rootView;
    /**
     * Asset path that is loaded. It stays null when the fragment was given no arguments bundle.
     */
    public String fileName;
    /**
     * Zero-based page to open. onPageChanged updates it, so loading again in this instance reopens
     * the last viewed page.
     */
    Integer pageNumber = 0;
    TextView headerText;
    String title;


    public PdfViewerFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_pdfviewer, container, false);
        Bundle bundle = getArguments();
        if (bundle != null) {
            fileName = bundle.getString("FileName");
        }
        pdfView = rootView.findViewById(R.id.pdfView);
        headerText = rootView.findViewById(R.id.tv_header);
        loadPdf(fileName);
        return rootView;
    }

    private void loadPdf(String title) {
        // The header uses this value as its label, so the asset name appears as the title. The
        // load itself reads the fileName field, not this parameter.
        this.title = title;
        pdfView.fromAsset(fileName).defaultPage(pageNumber).enableSwipe(true).swipeHorizontal(false).onPageChange(this).enableAnnotationRendering(true).onLoad(this).scrollHandle(new DefaultScrollHandle(getActivity())).load();
    }

    /**
     * Logs each outline entry with its page, adding one "-" per nesting level. Recursion into
     * node.getChildren() happens only when node.hasChildren() is true.
     */
    public void printOutline(List<com.shockwave.pdfium.PdfDocument.Bookmark> tree, String indent) {
        for (com.shockwave.pdfium.PdfDocument.Bookmark node : tree) {
            Log.e("PDFViewer", String.format("%s %s, p %d", indent, node.getTitle(), node.getPageIdx()));
            if (node.hasChildren()) {
                printOutline(node.getChildren(), indent + "-");
            }
        }
    }

    @Override
    public void onPageChanged(int page, int pageCount) {
        // page is zero-based: with page 0 of 12, the header reads "<title> 1 / 12".
        pageNumber = page;
        headerText.setText(String.format("%s %s / %s", title, page + 1, pageCount));
    }

    @Override
    public void loadComplete(int nbPages) {
        // Top-level entries are logged with a single "-", their children with "--", and so on.
        printOutline(pdfView.getTableOfContents(), "-");
    }

}
