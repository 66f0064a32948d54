function [image, descriptors, locs, count] = sift(imageFile)
% SIFT  Finds the SIFT keypoints of an image file with vlfeat's vl_sift.
%   image: the image, grey, as doubles in [0,1].
%   descriptors: K x 128, each row of unit length.
%   locs: K x 4, each row [row, column, scale, orientation in radians].
%   count: K.
image = imread(imageFile);
if size(image, 3) == 3
  image = rgb2gray(image);
end
image = im2double(image);

% vl_sift gives a column a key: frames [x; y; scale; orientation], descriptors as uint8
[frames, d] = vl_sift(single(image));
locs = double(frames([2 1 3 4], :))';
descriptors = double(d)';
descriptors = descriptors ./ sqrt(sum(descriptors .^ 2, 2));
count = size(locs, 1);
printf('Found %d keypoints.\n', count);
end
