/*
 * Lets the user pick a bank and returns it to the hosting activity. Once the view exists,
 * GetBankTask downloads a JSON array of banks, parses it into the banks field and shows it in a
 * ListView through an ArrayAdapter, which labels each row with the Bank's toString. Tapping the
 * search label filters banks by the typed keyword, and the clear button restores the full list.
 * Tapping a row sets the activity result and finishes the activity.
 */
package com.velreren.beautyshop.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velreren.beautyshop.R;
import com.velreren.beautyshop.model.Bank;
import com.velreren.beautyshop.model.ResourceMaker;
import com.velreren.data.tools.OkHttpTools;
import com.velreren.entity.ResultStatus;
import com.velreren.fragment.BaseFragment;
import com.velreren.listener.SimpleTextWatcher;
import com.velreren.os.AsyncTask;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class BankFragment extends BaseFragment {
    public static final String SELECTED_ITEM = "selectedItem";
    private TextView tvSearch;
    private EditText etSearch;
    private ImageButton ibClear;
    private ListView listBank;
    /**
     * Starts empty and is replaced only after a successful download and parse, so a search before
     * that finds nothing.
     */
    ArrayList<Bank> banks = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.fr_bank, container, false);
        tvSearch = (TextView) layout.findViewById(R.id.tvSearch);
        etSearch = (EditText) layout.findViewById(R.id.etSearch);
        ibClear = (ImageButton) layout.findViewById(R.id.ibClear);
        listBank = (ListView) layout.findViewById(R.id.list_bank);
        ibClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                etSearch.setText("");
                listBank.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, android.R.id.text1, banks));

            }
        });
        // Typing only shows or hides the clear button; filtering waits for a tap on tvSearch.
        etSearch.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (charSequence.length() > 0) {
                    ibClear.setVisibility(View.VISIBLE);
                } else {
                    ibClear.setVisibility(View.GONE);
                }
            }
        });
        etSearch.clearFocus();
        listBank.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Reads from whichever adapter is current, so when a search result is shown the
                // position maps into the filtered list.
                Bank bank = (Bank) listBank.getAdapter().getItem(position);
                sendResult(bank);
            }
        });
        tvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (banks != null)
                    onGetDataFinsh();
            }
        });


        return layout;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        GetBankTask task = new GetBankTask();
        task.execute();
    }


    /**
     * The constructor shows the loading indicator, so the task must be created on the main thread;
     * onPostExecute pairs it with dismissLoading.
     */
    public class GetBankTask extends AsyncTask<Void, Void, String> {
        public GetBankTask() {
            setContext_(getActivity());
            showLoading();
        }

        @Override
        protected String doInBackground(Void... voids) {
            String result;
            try {
                result = OkHttpTools.toString("http://server.example/JsonData/BankCode.json", null, 1);
            } catch (IOException e) {
                // A network failure returns NET_ERROR instead of throwing, so onPostExecute always
                // runs with a string.
                result = NET_ERROR;
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            ResultStatus rs = getResultStatus(s);
            if (rs.isStatusOK()) {
                try {
                    JSONArray jsonArray = new JSONArray(s);
                    // If parsing fails, banks keeps its earlier list and only the toast message
                    // changes.
                    banks = ResourceMaker.parseBanks(jsonArray);
                } catch (JSONException e) {
                    rs.setMsg(getString_(R.string.jsonError));
                    e.printStackTrace();
                }
            }
            dismissLoading();
            makeToast(rs.getMsg(), Toast.LENGTH_SHORT);
            // The list is set only while the fragment is attached, since the adapter needs the
            // activity as its context.
            if (getActivity() != null && banks != null)
                listBank.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, android.R.id.text1, banks));
            super.onPostExecute(s);
        }
    }

    /**
     * Bank must be storable as an Intent extra; the activity returns RESULT_OK with it under
     * SELECTED_ITEM and closes.
     */
    private void sendResult(Bank bank) {
        Intent i = new Intent();
        i.putExtra(SELECTED_ITEM, bank);
        getActivity().setResult(getActivity().RESULT_OK, i);
        getActivity().finish();
    }

    /**
     * Builds a fresh adapter on each call. An empty keyword shows every bank; otherwise only banks
     * whose name contains the keyword are shown, matched case-sensitively, so Bank matches Central
     * Bank but bank does not. With no banks loaded nothing changes.
     */
    public void onGetDataFinsh() {
        ArrayList<Bank> searchBanks = new ArrayList<>();
        String keyWord = etSearch.getText().toString();
        if (banks != null && banks.size() > 0) {
            if (!keyWord.isEmpty()) {
                for (int i = 0; i < banks.size(); i++) {
                    if (banks.get(i).getBankName().contains(keyWord)) {
                        searchBanks.add(banks.get(i));
                    }
                }
                listBank.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, android.R.id.text1, searchBanks));
            } else {
                listBank.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, android.R.id.text1, banks));
            }
        }

    }
}
