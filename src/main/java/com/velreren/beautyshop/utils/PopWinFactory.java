/*
 * Builds the search filter popup that opens under one of four buttons (type, brand, function,
 * sort) and fills its grids from data fetched once per factory instance. create inflates a fresh
 * layout, shows only the title and grid the pressed button needs, then either starts
 * GetTypeBrandTask or, if that button's list is already cached, calls onGetDataFinish at once. The
 * task loads types, brands, functions and sorts in one request, stores all four lists on the
 * factory, then calls onGetDataFinish. That method binds the matching adapter, and every adapter
 * forwards a pick to the static Click listener.
 */
package com.velreren.beautyshop.utils;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velreren.beautyshop.R;
import com.velreren.beautyshop.adapter.SearchBrandItemAdapterNew;
import com.velreren.beautyshop.adapter.SearchFunctionsAdapterNew;
import com.velreren.beautyshop.adapter.SearchSortAdapterNew;
import com.velreren.beautyshop.adapter.SearchTypeAdapterNew;
import com.velreren.beautyshop.fragment._0MyBeautyShopFragment;
import com.velreren.beautyshop.fragment._10ProfessionalGoodsFragment;
import com.velreren.beautyshop.fragment._13BondedGoodsFragment;
import com.velreren.beautyshop.fragment._1GoodsToShelveFragment;
import com.velreren.beautyshop.fragment._8ShopkeeperWelfareFragment;
import com.velreren.beautyshop.fragment._9BrandSaleFragment;
import com.velreren.beautyshop.model.Brand;
import com.velreren.beautyshop.model.Functions;
import com.velreren.beautyshop.model.Sort;
import com.velreren.beautyshop.model.Type;
import com.velreren.beautyshop.widget.PointerPopupWindow;
import com.velreren.beautyshopLib.utils.Const;
import com.velreren.data.tools.OkHttpTools;
import com.velreren.entity.ResultStatus;
import com.velreren.os.AsyncTask;
import com.velreren.utils.Const2;
import com.velreren.utils.PControler2;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PopWinFactory {
    private TextView tvleibie;
    private TextView tvpinpai;
    private TextView tvpaixu;
    Button button;
    private LinearLayout glSorting;
    private GridView gridBrand;
    private GridView gridType;
    private PointerPopupWindow popupWindow;

    ArrayList<Brand> brands;
    ArrayList<Type> types;
    ArrayList<Functions> functionses;
    ArrayList<Sort> sorts;

    /**
     * One shared instance. It is replaced whenever a different fragment asks for it, and the
     * cached lists go with it, so a new fragment causes a fresh fetch.
     */
    private static PopWinFactory singleon;
    Fragment fragment;
    private View layout;
    /**
     * Type whose functions the function popup lists. Only the function button sets it, and it
     * stays empty until then.
     */
    private String typeId = "";
    /**
     * Static, so it outlives instance replacement. Only the two-argument getInstance sets it, and
     * the adapter callbacks read it at click time.
     */
    public static Click click;

    public interface Click {
        public void getTypeNew(String typeNew);
    }

    public static PopWinFactory getInstance(Fragment fragment, Click click1) {
        // Compares by reference: the same fragment keeps the instance and its cached lists, while
        // any other fragment gets a new instance with nothing cached.
        if (singleon == null || singleon.fragment != fragment) {
            singleon = new PopWinFactory();
            singleon.fragment = fragment;
        }
        // Set on every call, even when the instance is reused, so the latest caller receives
        // selections.
        click = click1;
        return singleon;
    }

    /**
     * Leaves the static listener as the last two-argument call set it.
     */
    public static PopWinFactory getInstance(Fragment fragment) {
        if (singleon == null || singleon.fragment != fragment) {
            singleon = new PopWinFactory();
            singleon.fragment = fragment;
        }
        return singleon;
    }


    /**
     * Each call builds a new popup and layout and repoints the view fields at them, so a later
     * data callback fills the newest popup. mTypeId is used only for the function button. For an
     * unknown button id the popup is returned unshown and unfilled.
     */
    public PointerPopupWindow create(String mTypeId, final Button button) {
        System.out.println(button);
        popupWindow = new PointerPopupWindow(fragment.getActivity(), Const2.displayWidth);
        layout = fragment.getActivity().getLayoutInflater().inflate(R.layout.fr_search_shaixuan, null);
        // 选择区域浮动窗体
        popupWindow.setBackgroundDrawable(fragment.getResources().getDrawable(R.drawable.bg_action_bar));
        popupWindow.setPointerImageRes(R.drawable.ic_popup_pointer);
        popupWindow.setContentView(layout);

        this.button = button;
        tvpinpai = (TextView) layout.findViewById(R.id.pinpai);
        tvleibie = (TextView) layout.findViewById(R.id.leibie);
        tvpaixu = (TextView) layout.findViewById(R.id.paixu);

        gridBrand = (GridView) layout.findViewById(R.id.gridBrand);
        gridType = (GridView) layout.findViewById(R.id.gridType);
        glSorting = (LinearLayout) layout.findViewById(R.id.glSorting);
        // Each branch sets which title and grid are visible, shows the popup with its own offsets,
        // then loads or reuses data.
        if (button.getId() == R.id.tvType) {
            tvleibie.setText("类型");
            tvleibie.setVisibility(View.VISIBLE);
            gridType.setVisibility(View.VISIBLE);
            tvpinpai.setVisibility(View.GONE);
            tvpaixu.setVisibility(View.GONE);

            gridBrand.setVisibility(View.GONE);
            glSorting.setVisibility(View.GONE);

            popupWindow.showAsPointer(button, 10, 0);
            // One request fills all four lists, so a null check on this button's list is enough to
            // decide whether to fetch.
            if (types == null) {
                GetTypeBrandTask task = new GetTypeBrandTask();
                task.execute();
            } else {
                onGetDataFinish();
            }
        } else if (button.getId() == R.id.tvBrand) {
            gridBrand.setVisibility(View.VISIBLE);
            tvpinpai.setVisibility(View.VISIBLE);
            tvpaixu.setVisibility(View.GONE);
            tvleibie.setVisibility(View.GONE);
            gridType.setVisibility(View.GONE);
            glSorting.setVisibility(View.GONE);

            popupWindow.showAsPointer(button, 20, 0);

            if (brands == null) {
                GetTypeBrandTask task = new GetTypeBrandTask();
                task.execute();
            } else {
                onGetDataFinish();

            }
        } else if (button.getId() == R.id.tvFunctions) {
            // Kept on the factory so onGetDataFinish can filter by it, including when it runs
            // later after an async fetch.
            typeId = mTypeId;
            tvleibie.setVisibility(View.GONE);
            gridType.setVisibility(View.GONE);
            // The function popup reuses the brand title and brand grid rather than having views of
            // its own.
            tvpinpai.setText("功效");
            tvpaixu.setVisibility(View.GONE);
            tvpinpai.setVisibility(View.VISIBLE);
            gridBrand.setVisibility(View.VISIBLE);
            glSorting.setVisibility(View.GONE);
            popupWindow.showAsPointer(button, 30, 0);

            if (functionses == null) {
                GetTypeBrandTask task = new GetTypeBrandTask();
                task.execute();
            } else {
                onGetDataFinish();
            }
        } else if (button.getId() == R.id.tvSorting) {
            // Sorting reuses the type title and type grid; glSorting stays hidden in every branch.
            tvleibie.setText("排序");
            tvleibie.setVisibility(View.VISIBLE);
            gridType.setVisibility(View.VISIBLE);
            tvpinpai.setVisibility(View.GONE);

            gridBrand.setVisibility(View.GONE);
            tvpaixu.setVisibility(View.GONE);
            glSorting.setVisibility(View.GONE);
            popupWindow.showAsPointer(button, 40, 0);

            if (sorts == null) {
                GetTypeBrandTask task = new GetTypeBrandTask();
                task.execute();
            } else {
                onGetDataFinish();
            }
        }
        return popupWindow;
    }

    /**
     * Fetches all filter data in one request. It is constructed on the UI thread, so the loading
     * indicator appears before execute is called.
     */
    public class GetTypeBrandTask extends AsyncTask<Void, Void, String> {
        public GetTypeBrandTask() {
            setContext_(fragment.getActivity());
            showLoading();
        }

        @Override
        protected String doInBackground(Void... params) {
            String result;
            try {

                // Checked in order. A fragment of none of these classes keeps -1, the same value
                // the first branch sets explicitly. For example, a _9BrandSaleFragment sends
                // class=2.
                String classType = "-1";
                if (fragment instanceof _1GoodsToShelveFragment || fragment instanceof _10ProfessionalGoodsFragment) {
                    classType = "-1";
                } else if (fragment instanceof _0MyBeautyShopFragment) {
                    classType = "0";
                } else if (fragment instanceof _8ShopkeeperWelfareFragment) {
                    classType = "1";
                } else if (fragment instanceof _9BrandSaleFragment) {
                    classType = "2";
                } else if (fragment instanceof _13BondedGoodsFragment) {
                    classType = "3";
                }
                // The seller id comes from the stored user. Any exception thrown while building or
                // sending the request is turned into NET_ERROR and never reaches onPostExecute.
                result = OkHttpTools.toString("http://server.shop.example/json/webjson.ashx",
                        getParams(new String[]{"aim", "getbrand", "seller",
                        Const.user(context_).getId(), "class", classType}), 1);
            } catch (Exception e) {
                result = NET_ERROR;
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // Without a context nothing is parsed or stored, so the cached lists keep their
            // earlier values.
            if (context_ == null) {
                dismissLoading();
            } else {
                ResultStatus rs = getResultStatus(result);
                ArrayList<Type> typeList = new ArrayList<>();
                ArrayList<Brand> brandList = new ArrayList<>();
                ArrayList<Functions> functionsList = new ArrayList<>();
                ArrayList<Sort> sortList = new ArrayList<>();
                // The lists start empty, so a failed status still leaves four empty, non-null
                // lists to store below. create then treats them as cached and does not fetch
                // again.
                if (rs.isStatusOK()) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.getBoolean("status")) {
                            JSONArray typeArray = jsonObject.getJSONArray("type");
                            for (int i = 0; i < typeArray.length(); i++) {
                                JSONObject typeJsonObject = typeArray.getJSONObject(i);
                                Type type = new Type();
                                type.setId(typeJsonObject.getString("id"));
                                type.setString(typeJsonObject.getString("name"));
                                type.setImagePath(typeJsonObject.getString("ImagePath"));
                                type.setExplain(typeJsonObject.getString("Explain"));

                                JSONArray functionsArray = typeJsonObject.optJSONArray("Functions");
                                // Every function records the id of the type it is nested under.
                                // That id is what the per-type filter in onGetDataFinish matches
                                // against. A type without a Functions array adds none.
                                for (int j = 0; functionsArray != null && j < functionsArray.length(); j++) {
                                    JSONObject json = functionsArray.optJSONObject(j);
                                    Functions functions = new Functions();
                                    functions.setTypeId(typeJsonObject.getString("id"));
                                    functions.setFunName(json.getString("FunName"));
                                    functions.setFunId(json.getString("FunId"));
                                    functions.setChecked(false);
                                    functionsList.add(functions);
                                }
                                type.setChecked(false);
                                typeList.add(type);

                            }

                            // Brands are grouped by BrandType 1, 2 or 3; any other value is
                            // dropped.
                            JSONArray brandArray = jsonObject.getJSONArray("brand");
                            brandList = new ArrayList<Brand>(brandArray.length());
                            List<Brand> brands1 = new ArrayList<Brand>(), brands2 = new ArrayList<Brand>(), brands3 = new ArrayList<Brand>();
                            for (int i = 0; i < brandArray.length(); i++) {
                                JSONObject brandJsonObject = brandArray.getJSONObject(i);
                                Brand brand = new Brand();
                                brand.setId(brandJsonObject.getString("id"));
                                brand.setString(brandJsonObject.getString("name"));
                                brand.setBrandType(brandJsonObject.getInt("BrandType"));
                                brand.setImagePath(brandJsonObject.getString("ImagePath"));
                                brand.setChecked(false);
                                if (brand.getBrandType() == 1) {
                                    brands1.add(brand);
                                } else if (brand.getBrandType() == 2) {
                                    brands2.add(brand);
                                } else if (brand.getBrandType() == 3) {
                                    brands3.add(brand);
                                }

                            }
                            // The groups are appended in a fixed order, each led by its title row
                            // and padded. For example, 4 international brands become title + 4 + 1
                            // empty = 6 entries.
                            brandList.addAll(setBrandArray(brands1, "国际品牌"));
                            brandList.addAll(setBrandArray(brands2, "国货品牌"));
                            brandList.addAll(setBrandArray(brands3, "独家品牌"));
                            // A missing type list replaces the message, while missing brands or
                            // functions append to it with two spaces. With types present, the
                            // brand and function notes follow whatever message the result status
                            // already carried.
                            if (typeList.size() == 0) {
                                rs.setMsg(context_.getString(R.string.typeIsEmpty));
                            }
                            if (brandArray.length() == 0) {
                                rs.setMsg(rs.getMsg() + "  " + context_.getString(R.string.brandIsEmpty));
                            }
                            if (functionsList.size() == 0) {
                                rs.setMsg(rs.getMsg() + "  " + context_.getString(R.string.functionsEmpty));
                            }
                        } else {
                            // When status is false the server's error text becomes the message,
                            // and the types and brands stay empty.
                            rs.setMsg(jsonObject.getString("error"));
                        }
                        // This is outside the status check, so sorts are read even when status is
                        // false. A missing sort array throws JSONException and replaces the
                        // message, but the types, brands and functions already parsed are still
                        // stored.
                        JSONArray sortArray = jsonObject.getJSONArray("sort");
                        for (int i = 0; i < sortArray.length(); i++) {
                            JSONObject sortJsonObject = sortArray.getJSONObject(i);
                            Sort sort = new Sort();
                            sort.setId(sortJsonObject.getString("id"));
                            sort.setName(sortJsonObject.getString("name"));
                            sortList.add(sort);

                        }
                    } catch (JSONException e) {
                        rs.setMsg(getString_(R.string.jsonError));
                        e.printStackTrace();
                    }
                }
                dismissLoading();
                // The message is toasted on every completion, success included.
                makeToast(rs.getMsg(), Toast.LENGTH_SHORT);
                if (context_ != null) {
                    PopWinFactory.this.brands = brandList;
                    PopWinFactory.this.types = typeList;
                    // Padding runs over the functions of all types together, before the per-type
                    // filter in onGetDataFinish picks from them.
                    PopWinFactory.this.functionses = setFunctionsArray(functionsList);
                    PopWinFactory.this.sorts = sortList;
                    onGetDataFinish();
                }
                super.onPostExecute(result);
            }
        }
    }

    /**
     * 为品牌分类数据添加标题，并补齐为3的倍数
     */
    public List<Brand> setBrandArray(List<Brand> brands, String string) {
        // Mutates and returns the given list: a title entry with id title goes first, then entries
        // with id empty fill it up. For example, 7 brands plus the title make 8; 8 % 3 is 2, so
        // one filler is added to reach 9. An empty group still gets a title and two fillers.
        Brand brand = new Brand();
        brand.setId("title");
        brand.setString(string);
        brands.add(0, brand);
        if (brands.size() % 3 != 0) {
            int a = 3 - brands.size() % 3;
            for (int i = 0; i < a; i++) {
                Brand brand2 = new Brand();
                brand2.setId("empty");
                brands.add(brand2);
            }
        }
        return brands;
    }

    /**
     * 将功效数据补齐为3的倍数
     */
    public ArrayList<Functions> setFunctionsArray(ArrayList<Functions> functions) {
        // Fillers get FunId empty and the text null as their name, and no type id is set on them.
        // For example, 10 functions get 2 fillers, giving 12.
        if (functions.size() % 3 != 0) {
            int a = 3 - functions.size() % 3;
            for (int i = 0; i < a; i++) {
                Functions func = new Functions();
                func.setFunId("empty");
                func.setFunName("null");
                functions.add(func);
            }
        }
        return functions;
    }


    /**
     * Reads button, popupWindow and the views left by the latest create, so it fills whichever
     * popup was opened last. Adapters are built from the cached lists, so create must have stored
     * them or the task must have finished first. Each adapter's selection goes to the static
     * click, which has to be set before the user picks.
     */
    private void onGetDataFinish() {
        switch (button.getId()) {
            case R.id.tvType:
                // 类别选择滑动列表
                SearchTypeAdapterNew typeAdapterNew = new SearchTypeAdapterNew(fragment.getActivity(), types, R.layout.item_search_type, "", button, popupWindow, new SearchTypeAdapterNew.ItemClickListener() {
                    @Override
                    public void updata(String typeNews) {
                        click.getTypeNew(typeNews);
                    }
                });
                gridType.setAdapter(typeAdapterNew);
                tvleibie.setText("类型");
                break;
            case R.id.tvBrand:
                // 品牌选择滑动列表
                SearchBrandItemAdapterNew brandAdapter = new SearchBrandItemAdapterNew(brands, fragment.getActivity(), "", button,
                        popupWindow, new SearchBrandItemAdapterNew.ItemClickListener() {
                    @Override
                    public void updata(String typeNews) {
                        click.getTypeNew(typeNews);
                    }
                });
                gridBrand.setAdapter(brandAdapter);
                tvpinpai.setText("品牌");
                break;
            case R.id.tvFunctions:
                // 功效选择滑动列表，只显示所选类别下的功效
                if (!PControler2.isEmpty(typeId)) {
                    // Objects.equals tolerates a null type id on either side, so entries without
                    // one simply never match.
                    ArrayList<Functions> typeFunctions = new ArrayList<>(functionses.size());
                    for (int i = 0; i < functionses.size(); i++) {
                        if (Objects.equals(functionses.get(i).getTypeId(), typeId)) {
                            Functions functions = functionses.get(i);
                            typeFunctions.add(functions);
                        }
                    }
                    if (typeFunctions.size() > 0) {
                        SearchFunctionsAdapterNew functionsAdapter = new SearchFunctionsAdapterNew(typeFunctions
                                , fragment.getActivity(), "", button, popupWindow, new SearchFunctionsAdapterNew.ItemClickListener() {
                            @Override
                            public void updata(String typeNews) {
                                click.getTypeNew(typeNews);
                            }
                        });
                        gridBrand.setAdapter(functionsAdapter);
                        tvpinpai.setText("功效");
                    } else {
                        // Types with no functions show this notice instead of a grid, and the grid
                        // in the freshly inflated layout stays without an adapter.
                        tvpinpai.setText("此类别暂无相关功效哦~");
                    }

                }else {
                    tvpinpai.setText("请选择相应类别哦~");
                    break;
                }
                break;
            case R.id.tvSorting:
                // 排列选择滑动列表
                SearchSortAdapterNew sortAdapter = new SearchSortAdapterNew(fragment.getActivity(), sorts, R.layout.item_search_sort, "", button, popupWindow, new SearchSortAdapterNew.ItemClickListener() {
                    @Override
                    public void updata(String typeNews) {
                        click.getTypeNew(typeNews);
                    }
                });
                // Sorts go into the type grid; the title was already set to the sort label in
                // create.
                gridType.setAdapter(sortAdapter);
                break;

        }
    }
}
