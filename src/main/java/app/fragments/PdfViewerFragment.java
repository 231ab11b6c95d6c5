package app.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.github.barteksc.pdfviewer.PDFView;

import in.org.galvodor.railpartner.R;

import java.util.List;

/**
 * Shows the PDF named by the "FileName" argument, with a header giving the title and the page
 * position.
 */
public class PdfViewerFragment extends Fragment implements y0.f_2, y0.d_2 {

    PDFView pdfView;
    View rootView;
    public String fileName;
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
        // fileName stays null when no arguments were set.
        loadPdf(fileName);
        return rootView;
    }

    private void loadPdf(String title) {
        // The header shows this title, which here is the file name passed in.
        this.title = title;
        pdfView.u(fileName).a(pageNumber).c(true).h(false).f(this).b(true).e(this).g(new a1.a_2(getActivity())).d();
    }

    /**
     * Logs each outline entry with its page, adding one "-" per nesting level. Recursion into
     * node.a() happens only when node.d() is true.
     */
    public void printOutline(List<com.shockwave.pdfium.a_2.a_3> tree, String indent) {
        for (com.shockwave.pdfium.a_2.a_3 node : tree) {
            Log.e("PDFViewer", String.format("%s %s, p %d", indent, node.c(), node.b()));
            if (node.d()) {
                printOutline(node.a(), indent + "-");
            }
        }
    }

    @Override
    public void b(int page, int pageCount) {
        pageNumber = page;
        // page is zero-based and the header adds one, so page 0 of 12 reads "title 1 / 12".
        headerText.setText(String.format("%s %s / %s", title, page + 1, pageCount));
    }

    @Override
    public void c(int nbPages) {
        printOutline(pdfView.getTableOfContents(), "-");
    }

}
