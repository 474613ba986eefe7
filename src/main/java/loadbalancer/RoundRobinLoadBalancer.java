/*
 * Keeps one subchannel per resolved address group and gives the channel a picker that rotates over
 * the ready ones. acceptResolvedAddresses shuts down subchannels whose group is gone and starts
 * one for each new group. Each subchannel's state listener records its state in states and
 * rebuilds the picker through updatePicker. The picker reports READY when any subchannel is ready,
 * CONNECTING while any is idle or connecting, and otherwise fails every pick with lastError. A
 * subchannel is in both maps or in neither.
 */
package loadbalancer;

import io.grpc.ConnectivityState;
import io.grpc.ConnectivityStateInfo;
import io.grpc.EquivalentAddressGroup;
import io.grpc.LoadBalancer;
import io.grpc.Status;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/** Spreads calls over one subchannel per resolved address group, taking the ready ones in turn. */
final class RoundRobinLoadBalancer extends LoadBalancer {
  private final Helper helper;
  /**
   * Insertion order is kept, so the ready list follows the order in which the groups were first
   * seen.
   */
  private final Map<EquivalentAddressGroup, Subchannel> subchannels = new LinkedHashMap<>();
  private final Map<Subchannel, ConnectivityStateInfo> states = new LinkedHashMap<>();
  /**
   * The status that failed picks carry; it is replaced by each transient failure and each name
   * resolution error.
   */
  private Status lastError = Status.UNAVAILABLE;

  RoundRobinLoadBalancer(Helper helper) {
    this.helper = helper;
  }

  @Override
  public Status acceptResolvedAddresses(ResolvedAddresses resolvedAddresses) {
    List<EquivalentAddressGroup> groups = resolvedAddresses.getAddresses();
    if (groups.isEmpty()) {
      // Existing subchannels are kept; the picker turns to failure only if none of them is ready.
      handleNameResolutionError(Status.UNAVAILABLE.withDescription("no addresses"));
      return Status.UNAVAILABLE;
    }
    for (EquivalentAddressGroup group : new ArrayList<>(subchannels.keySet())) {
      if (!new HashSet<>(groups).contains(group)) {
        Subchannel gone = subchannels.remove(group);
        // Removed from states before the shutdown, so any later state callback from it is dropped
        // by the guard in onState.
        states.remove(gone);
        gone.shutdown();
      }
    }
    for (EquivalentAddressGroup group : groups) {
      if (subchannels.containsKey(group)) continue;
      Subchannel subchannel = helper.createSubchannel(CreateSubchannelArgs.newBuilder().setAddresses(group).build());
      subchannels.put(group, subchannel);
      states.put(subchannel, ConnectivityStateInfo.forNonError(ConnectivityState.IDLE));
      // The listener captures this subchannel, so each state change is recorded against its own
      // entry.
      subchannel.start(info -> onState(subchannel, info));
      subchannel.requestConnection();
    }
    updatePicker();
    return Status.OK;
  }

  private void onState(Subchannel subchannel, ConnectivityStateInfo info) {
    if (!states.containsKey(subchannel)) return;
    states.put(subchannel, info);
    if (info.getState() == ConnectivityState.TRANSIENT_FAILURE) lastError = info.getStatus();
    // An idle subchannel is asked to connect again at once.
    if (info.getState() == ConnectivityState.IDLE) subchannel.requestConnection();
    updatePicker();
  }

  private void updatePicker() {
    List<Subchannel> ready = new ArrayList<>();
    boolean connecting = false;
    for (Map.Entry<Subchannel, ConnectivityStateInfo> e : states.entrySet()) {
      ConnectivityState state = e.getValue().getState();
      if (state == ConnectivityState.READY) ready.add(e.getKey());
      else if (state == ConnectivityState.CONNECTING || state == ConnectivityState.IDLE) connecting = true;
    }
    if (!ready.isEmpty()) {
      // Each new picker starts its counter at zero, over a snapshot of the list of ready
      // subchannels.
      AtomicInteger next = new AtomicInteger();
      helper.updateBalancingState(ConnectivityState.READY, new SubchannelPicker() {
        @Override
        public PickResult pickSubchannel(PickSubchannelArgs args) {
          // floorMod keeps the index in range after the counter wraps past Integer.MAX_VALUE: with
          // 3 ready subchannels, a counter of -1 gives index 2.
          return PickResult.withSubchannel(ready.get(Math.floorMod(next.getAndIncrement(), ready.size())));
        }
      });
    } else if (connecting) {
      helper.updateBalancingState(ConnectivityState.CONNECTING, new SubchannelPicker() {
        @Override
        public PickResult pickSubchannel(PickSubchannelArgs args) {
          // With no result the call is held until a newer picker arrives.
          return PickResult.withNoResult();
        }
      });
    } else {
      failAll(lastError);
    }
  }

  private void failAll(Status error) {
    helper.updateBalancingState(ConnectivityState.TRANSIENT_FAILURE, new SubchannelPicker() {
      @Override
      public PickResult pickSubchannel(PickSubchannelArgs args) {
        return PickResult.withError(error);
      }
    });
  }

  @Override
  public void handleNameResolutionError(Status error) {
    lastError = error;
    for (ConnectivityStateInfo info : states.values()) {
      // A ready subchannel can still serve picks, so the current picker stays in place.
      if (info.getState() == ConnectivityState.READY) return;
    }
    failAll(error);
  }

  @Override
  public void shutdown() {
    for (Subchannel subchannel : subchannels.values()) subchannel.shutdown();
    subchannels.clear();
    states.clear();
  }
}
