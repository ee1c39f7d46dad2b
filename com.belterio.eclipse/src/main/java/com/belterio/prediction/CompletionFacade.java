/*
 * Builds an autocomplete request from completion parameters and sends it through the binary
 * request facade. It clips the text to at most 100,000 characters on each side of the offset and
 * flags whether the window reaches the start and the end of the text.
 */
package com.belterio.prediction;

import com.belterio.binary.BinaryRequestFacade;
import com.belterio.binary.exceptions.BinaryCannotRecoverException;
import com.belterio.binary.requests.autocomplete.AutocompleteRequest;
import com.belterio.binary.requests.autocomplete.AutocompleteResponse;

public class CompletionFacade {

  private final BinaryRequestFacade binaryRequestFacade;

  public CompletionFacade(BinaryRequestFacade binaryRequestFacade) {
    this.binaryRequestFacade = binaryRequestFacade;
  }

  public AutocompleteResponse retrieveCompletions(ICompletionParameters parameters) {
    try {
      int middle = parameters.getOffset();
      // For text of length 250,000 and offset 150,000, begin is 50,000 and end is 250,000, so only
      // regionIncludesEnd is true.
      int begin = Integer.max(0, middle - 100_000);
      int end = Integer.min(parameters.getText().length(), middle + 100_000);
      AutocompleteRequest req = new AutocompleteRequest();
      req.before = parameters.getText().substring(begin, middle);
      req.after = parameters.getText().substring(middle, end);
      req.filename = parameters.getFilePath();
      req.maxResults = 5;
      req.regionIncludesBeginning = begin == 0;
      req.regionIncludesEnd = end == parameters.getText().length();

      return binaryRequestFacade.executeRequest(req);
    } catch (BinaryCannotRecoverException e) {
      throw e;
    } catch (Exception e) {
      return null;
    }
  }

}
