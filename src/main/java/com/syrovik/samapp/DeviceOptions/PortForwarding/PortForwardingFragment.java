/*
 * Editor for one device's port forwarding rules. The device is looked up in the shared model from
 * the MAC argument, and its rules are fetched into data, which the adapter displays. Selecting a
 * row copies that rule into the form fields and remembers its index. Save validates the form and
 * sends a new rule to the model; when a rule is selected, it first asks the model to delete that
 * rule. After a successful add or any delete callback, the form and selection are cleared and the
 * rules are fetched again.
 */
package com.syrovik.samapp.DeviceOptions.PortForwarding;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syrovik.samapp.CustomWidgets.Dialogs;
import com.syrovik.samapp.MainModel;
import com.syrovik.samapp.R;
import com.syrovik.samapp.SamTracker.Enums.Screen;
import com.syrovik.samapp.SamTracker.SamTracker;
import com.syrovik.samtools.Objects.Device;
import com.syrovik.samtools.Objects.PortForwardingRule;
import com.syrovik.samtools.Objects.SamError;

import java.util.ArrayList;

public class PortForwardingFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";

    /**
     * Looked up in the shared device list in onCreate; it stays null when the fragment was created
     * without arguments.
     */
    private Device device;

    public RecyclerView recyclerView;

    EditText ruleName;
    EditText incomingPort;
    EditText outgoingPort;
    Spinner protocol;
    Button newRule;
    Button saveRule;
    Button deleteRule;

    PortForwardingAdapter mAdapter;

    /**
     * The random suffix gives each instance a distinct tag string.
     */
    public final String tag = "PortForwardingFragment" + String.valueOf(Math.random());
    public MainModel mainModel = MainModel.getInstance();

    /**
     * Index into data of the rule loaded in the form, or -1 when the form describes a new rule.
     * Save uses it to choose between adding and editing.
     */
    private int selectedRuleIndex = -1;
    /**
     * This same list object is handed to the adapter, so rulesArrived refills it in place instead
     * of replacing it.
     */
    ArrayList<PortForwardingRule> data = new ArrayList<>();

    public PortForwardingFragment() {
        // Required empty public constructor
    }

    public static PortForwardingFragment newInstance(String param1) {
        PortForwardingFragment fragment = new PortForwardingFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String mac = getArguments().getString(ARG_PARAM1);
            device = mainModel.devicesList.get(mac);
        }
        SamTracker.getInstance().entered(Screen.DevicePortForwarding);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_port_forwarding,container,false);
        recyclerView = v.findViewById(R.id.fragment_port_forwarding_rv);
        newRule = v.findViewById(R.id.port_forewarding_new);
        saveRule = v.findViewById(R.id.port_forewarding_save);
        deleteRule = v.findViewById(R.id.port_forewarding_delete);
        ruleName = v.findViewById(R.id.fragment_port_forewarding_rule_name);
        incomingPort = v.findViewById(R.id.fragment_port_forewarding_incoming_port);
        outgoingPort = v.findViewById(R.id.fragment_port_forewarding_outgoing_port);
        protocol = v.findViewById(R.id.fragment_port_forwarding_protocol);

        setProtocolSpinner();
        setClickListeners();

        recyclerView.setHasFixedSize(true);

        LinearLayoutManager linearLayout = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayout);

        mAdapter = new PortForwardingAdapter(data);
        // Keeps the form in step with the adapter's selection. Selecting a row fills the fields
        // from its rule, and unselecting empties them and resets the protocol to the first entry.
        // The spinner position comes from the rule protocol's ordinal.
        mAdapter.listener = new PortForwardingAdapter.OnSelectedListener() {
            @Override
            public void onSelected(int position, boolean isSelected) {
                if (isSelected) {
                    selectedRuleIndex = position;

                    ruleName.setText(data.get(position).name);
                    incomingPort.setText(String.valueOf(data.get(position).internalPort));
                    outgoingPort.setText(String.valueOf(data.get(position).externalPort));
                    protocol.setSelection(data.get(position).ruleProtocol.ordinal(), true);
                }else {
                    selectedRuleIndex = -1;

                    ruleName.setText("");
                    incomingPort.setText("");
                    outgoingPort.setText("");
                    protocol.setSelection(0, true);
                }
            }
        };

        recyclerView.setAdapter(mAdapter);


        // Rules arrive asynchronously; the callback ignores the result and error arguments and
        // passes only the list to rulesArrived.
        mainModel.queryPFRules(device, (result, rules, samError) -> rulesArrived(rules));

        return v;
    }

    private void setClickListeners() {
        newRule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the form and the selection so that the next save adds a rule instead of
                // replacing one.
                selectedRuleIndex = -1;

                ruleName.setText("");
                incomingPort.setText("");
                outgoingPort.setText("");
                protocol.setSelection(0, true);

                mAdapter.unselectAll();
            }
        });

        saveRule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The outgoing field is overwritten with the incoming text before any check, so a
                // saved rule always has equal ports; for example, an incoming value of 8080 makes
                // outPort 8080 too.
                outgoingPort.setText(incomingPort.getText());
                // Checks run in this order: empty port fields, then each port in the range 0 to
                // 65000 inclusive, then a name of at least three characters. The first failed
                // check shows its dialog, and nothing is sent.
                if (incomingPort.getText().toString().length() == 0 ||
                    outgoingPort.getText().toString().length() == 0) {
                    Dialogs.fieldsAreEmpty(getActivity());
                } else {
                    String name = ruleName.getText().toString();
                    int inPort = Integer.parseInt(incomingPort.getText().toString());
                    int outPort = Integer.parseInt(outgoingPort.getText().toString());

                    if (inPort < 0 || inPort > 65000 ) {
                        Dialogs.portNumberIsOutOfRange(getActivity());
                        return;
                    }
                    if (outPort < 0 || outPort > 65000 ) {
                        Dialogs.portNumberIsOutOfRange(getActivity());
                        return;
                    }
                    if (name.length() < 3) {
                        Dialogs.nameIsTooShort(getActivity());
                        return;
                    }

                    // For an edit, the delete request for the old rule is sent, and the new rule
                    // is sent right away without waiting for the delete callback. Each callback
                    // then clears the form and fetches the list again.
                    if (selectedRuleIndex > -1) {
                        // this is an edit
                        PortForwardingRule rule = data.get(selectedRuleIndex);
                        mainModel.deletePFRule(device, rule, (ArrayList<PortForwardingRule> ruleList, SamError samError) -> rulesDeleted());
                    }
                    // The spinner position is turned into a protocol type through typeFromInt.
                    PortForwardingRule.ProtocolType pt = PortForwardingRule.ProtocolType.typeFromInt(protocol.getSelectedItemPosition());
                    PortForwardingRule rule = new PortForwardingRule(name, inPort, outPort, pt);
                    mainModel.SetPFRule(device, rule, (ArrayList<PortForwardingRule> ruleList, SamError samError) -> {
                        // Only a successful add refreshes the list. Otherwise an error dialog is
                        // shown and the form keeps what was typed.
                        if (samError.code == SamError.SUCCESS) {
                            rulesAdded();
                        } else {
                            AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                            alertDialog.setTitle(getResources().getString(R.string.error));
                            alertDialog.setMessage(getResources().getString(R.string.error_adding_port));
                            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.ok), (DialogInterface dialog, int which) -> dialog.dismiss());
                            alertDialog.show();
                        }
                    });
                }
            }
        });

        deleteRule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does nothing unless a rule is selected. The callback runs rulesDeleted whatever
                // error it receives.
                if (selectedRuleIndex > -1) {
                    mainModel.deletePFRule(device, data.get(selectedRuleIndex), (ArrayList<PortForwardingRule> ruleList, SamError samError) -> rulesDeleted());
                }
            }
        });
    }

    /**
     * Refills the list that the adapter shares, then rebinds every row.
     */
    private void rulesArrived(ArrayList<PortForwardingRule> ruleList) {
        data.clear();
        data.addAll(ruleList);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Resets the form and the selection, then fetches the rules again so that the added rule
     * appears.
     */
    private void rulesAdded() {
        selectedRuleIndex = -1;
        ruleName.setText("");
        incomingPort.setText("");
        outgoingPort.setText("");
        protocol.setSelection(0, true);

        mAdapter.unselectAll();

        mainModel.queryPFRules(device, (result, rules, samError) -> rulesArrived(rules));
    }

    /**
     * Applies the same reset and fetch after a delete.
     */
    private void rulesDeleted() {
        selectedRuleIndex = -1;
        ruleName.setText("");
        incomingPort.setText("");
        outgoingPort.setText("");
        protocol.setSelection(0, true);

        mAdapter.unselectAll();

        mainModel.queryPFRules(device, (result, rules, samError) -> rulesArrived(rules));
    }

    /**
     * Fills the spinner with every protocol name except ICMP, in enum order.
     */
    private void setProtocolSpinner() {
        ArrayList<String> ret = new ArrayList<>();
        for (PortForwardingRule.ProtocolType i : PortForwardingRule.ProtocolType.values()) {
            if (i == PortForwardingRule.ProtocolType.ICMP)
                continue;
            ret.add(i.asString());
        }
        String[] a = new String[ret.size()];
        a = ret.toArray(a);

        ArrayAdapter<String> adapter =
                new ArrayAdapter<>(getContext(),
                        android.R.layout.simple_spinner_dropdown_item,
                        a);
        protocol.setAdapter(adapter);
        // On each selection, sets the text of the spinner's first child view to white.
        protocol.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                ((TextView) adapterView.getChildAt(0)).setTextColor(Color.WHITE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }
}
