/*
 * Shows a one-row list whose row layout is chosen from the inverter serial number in
 * Constant.Inverter_sn; the tiles in that row open the parameter screens for that device family.
 * While the fragment is visible to the user, refreshRunnable sends message 0 to the handler and
 * reposts itself every two seconds. The handler then rebuilds the adapter, so a changed serial
 * number switches the layout within one cycle. setUserVisibleHint starts and stops that cycle
 * through onVisible and onInvisible, and onDestroy stops it as well.
 */
package com.selsalio.EzManage;

import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.selsalio.bp.param.BPBatteryParamActivity;
import com.selsalio.bp.param.BPInverterParamActivity;
import com.selsalio.bp.param.BPPowerParamActivity;
import com.selsalio.bp.param.BPPvParamActivity;
import com.selsalio.common.Constant;
import com.selsalio.common.ItemAdapter;
import com.selsalio.common.SmartAdapter;
import com.selsalio.common.TinventerDataSource;
import com.selsalio.common.ViewHolder;
import com.selsalio.param.BatteryParamActivity;
import com.selsalio.param.GridParamActivity;
import com.selsalio.param.InverterParamActivity;
import com.selsalio.param.LoadParamActivity;
import com.selsalio.param.PvParamActivity;
import com.selsalio.utils.RefreshManager;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ParamFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ParamFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private ArrayList<ParamData> arrayList;
    private ListView mListView;
    private SmartAdapter<ParamData> layoutParamAdapter;
    private TypedArray paramIcons;
    private String[] params;
    private int layoutID;
    private RefreshManager rm;
    private TinventerDataSource tinventerData;
    private Object[] tabText;

    private SmartAdapter smartAdapter;
    private ItemAdapter simpleAdapter;

    private ArrayList<ParamImageView> list = new ArrayList<>();

    /**
     * Only the first run of refreshRunnable happens on this thread; every later run is posted to
     * the handler.
     */
    private Thread refreshThread;   // 线程
    /**
     * sendToTarget hands message 0 to the handler's looper from whichever thread runs this. After
     * the first pass the thread ends, and the cycle goes on through the handler until onInvisible
     * removes it.
     */
    Runnable refreshRunnable = new Runnable() { // 线程处理类
        public void run() {
            handler.obtainMessage(0, "").sendToTarget();

            // 2000 ms between runs; the cycle has no end condition of its own and relies on
            // onInvisible removing the pending callback.
            handler.postDelayed(refreshRunnable, 1000 * 2);
        }
    };

    /**
     * Built with the no-argument constructor during field initialization, so it is bound to the
     * looper of the thread that constructs the fragment.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 0:
                    // The null check skips refreshes until onViewCreated has built the first
                    // adapter, since setUserVisibleHint can start the cycle before mListView
                    // exists.
                    if (layoutParamAdapter != null) {
                        // Clearing first and calling initDatas rebuilds the adapter from the
                        // current serial number; setting it again redraws the single row with the
                        // matching layout and listeners.
                        layoutParamAdapter = null;
                        initDatas();
                        mListView.setAdapter(layoutParamAdapter);
                    }

                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     * @return A new instance of fragment ParamFragment.
     */
    public static ParamFragment newInstance() {
        ParamFragment fragment = new ParamFragment();
        return fragment;
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ParamFragment.
     */
    public static ParamFragment newInstance(String param1, String param2) {
        // The two strings travel in the argument bundle and are read back in onCreate, so they are
        // restored when the fragment is recreated.
        ParamFragment fragment = new ParamFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public ParamFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.common_main_listview_layout, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mListView = (ListView) view.findViewById(R.id.common_main_listview);

        mListView.setDivider(new ColorDrawable(getResources().getColor(R.color.color_divider_dddddd)));  // 代码中设置
        mListView.setDividerHeight(1); // 设置 Divider 的高度

        // initDatas must run before setAdapter, because it creates layoutParamAdapter.
        initDatas();

        mListView.setAdapter(layoutParamAdapter);
    }

    private void initDatas() {
        // Inverter_sn must be non-null. The tests run in order, so a serial containing both ESU
        // and BPU gets the ESU/EMU layout, and one with none of the four codes falls back to that
        // layout too.
        if (Constant.Inverter_sn.contains("ESU") || Constant.Inverter_sn.contains("EMU")) {
            layoutID = R.layout.param_item_esu_emu;
        } else if (Constant.Inverter_sn.contains("BPU")) {
            layoutID = R.layout.param_item_bpu;
        } else if (Constant.Inverter_sn.contains("BPS")) {
            layoutID = R.layout.param_item_bps;
        } else {
            layoutID = R.layout.param_item_esu_emu;
        }

        arrayList = new ArrayList<>();
        initListData();
        // makeItemView reads the field layoutID when a row is drawn, not a copy taken here, and
        // each rebuild sets the field before creating the adapter.
        layoutParamAdapter = new SmartAdapter<ParamData>(getActivity(), arrayList, layoutID) {
            @Override
            public void makeItemView(int layoutId, int positon, ViewHolder holder, ParamData itemData) {
                // Listeners are bound only when the row was inflated from the layout chosen above.
                if (layoutId == layoutID) {
                    switch (layoutID) {
                        case R.layout.param_item_esu_emu:
                            initEventsEsuEmu(holder);

                            break;
                        case R.layout.param_item_bpu:
                            initEventsBpu(holder);

                            break;
                        case R.layout.param_item_bps:
                            // The BPS row gets both sets of listeners. The four ids both methods
                            // set receive the same target screens either way, and initEventsEsuEmu
                            // adds the layout_pv listener that opens PvParamActivity.
                            initEventsBps(holder);
                            initEventsEsuEmu(holder);

                            break;
                        default:
                            initEventsEsuEmu(holder);

                            break;
                    }
                }
            }
        };
    }

    /**
     * 事件绑定
     *
     * @param holder
     */
    private void initEventsBps(ViewHolder holder) {
        // Opens the standard grid, inverter, battery and load parameter screens, the same ones
        // initEventsEsuEmu uses for these ids.
        holder.setBtnClickListener(R.id.layout_grid, new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), GridParamActivity.class));
            }
        });
        holder.setBtnClickListener(R.id.layout_inverter, new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), InverterParamActivity.class));
            }
        });
        holder.setBtnClickListener(R.id.layout_battery, new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), BatteryParamActivity.class));
            }
        });
        holder.setBtnClickListener(R.id.layout_load, new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), LoadParamActivity.class));
            }
        });
    }

    /**
     * 事件绑定
     *
     * @param holder
     */
    private void initEventsBpu(ViewHolder holder) {
        // The BPU row opens the BP-specific screens instead, and its layout_load tile leads to
        // BPPowerParamActivity.
        holder.setBtnClickListener(R.id.layout_pv, new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), BPPvParamActivity.class));
            }
        });
        holder.setBtnClickListener(R.id.layout_inverter, new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), BPInverterParamActivity.class));
            }
        });
        holder.setBtnClickListener(R.id.layout_battery, new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), BPBatteryParamActivity.class));
            }
        });
        holder.setBtnClickListener(R.id.layout_load, new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), BPPowerParamActivity.class));
            }
        });
    }

    /**
     * 事件绑定
     *
     * @param holder
     */
    private void initEventsEsuEmu(ViewHolder holder) {
        // Used for ESU, EMU, BPS and unrecognized serials; it is the only binder that sets both
        // layout_pv and layout_grid.
        holder.setBtnClickListener(R.id.layout_pv, new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), PvParamActivity.class));
            }
        });
        holder.setBtnClickListener(R.id.layout_grid, new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), GridParamActivity.class));
            }
        });
        holder.setBtnClickListener(R.id.layout_inverter, new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), InverterParamActivity.class));
            }
        });
        holder.setBtnClickListener(R.id.layout_battery, new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), BatteryParamActivity.class));
            }
        });
        holder.setBtnClickListener(R.id.layout_load, new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), LoadParamActivity.class));
            }
        });
    }

    /**
     * Exactly one item is added, so the list always shows a single row whose layout carries all
     * the tiles.
     */
    private void initListData() {
        ParamData paramData = new ParamData();

        arrayList.add(paramData);
    }

    /**
     * Row type for the adapter; one instance yields one row.
     */
    public class ParamData {
        private int LayoutId;
    }

    public class ParamImageView {
        private int LayoutId;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Stopping the cycle before super.onDestroy means the handler no longer reposts refreshes
        // for a destroyed fragment.
        onInvisible();
        super.onDestroy();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // getUserVisibleHint reads back the value just set, so a visible page starts the refresh
        // cycle and a hidden one stops it.
        if (getUserVisibleHint()) {
            onVisible();
        } else {
            onInvisible();
        }
    }

    /**
     * Hiding the page stops the refresh cycle.
     */
    private void onInvisible() {
        // removeCallbacks drops the next queued run, and removeMessages drops any refresh message
        // not yet handled, so nothing fires after hiding.
        handler.removeCallbacks(refreshRunnable);
        handler.removeMessages(0);
        // Clearing the reference lets the next onVisible start a new cycle.
        refreshThread = null;
    }

    private void onVisible() {
        // refreshThread is reset when the page is hidden, so at most one refresh cycle runs at a
        // time, however often the page becomes visible.
        if (refreshThread == null) {
            refreshThread = new Thread(refreshRunnable);
            refreshThread.start();
        }
    }
}
